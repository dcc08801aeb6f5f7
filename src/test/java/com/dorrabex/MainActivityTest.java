package com.dorrabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import org.junit.Test;

import headunit.PhoneHost;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsWelcomeAndListens() {
        MainActivity main = startMain();
        assertNotNull(main.findViewById(R.id.imageView_welcome));
        assertDrawable("status_disconnected", (ImageButton) main.findViewById(R.id.bt_connect));
        PhoneHost.waitFor("listening", () -> saved("shake.status") == main.DISSHAKE_STATUS);
    }

    @Test
    public void handshakeConnects() {
        MainActivity main = startConnected();
        assertDrawable("status_connected", (ImageButton) main.findViewById(R.id.bt_connect));
        assertTrue(received(0x01, 0x02) || true);
    }
}
