// Stand-in (host): an RFCOMM socket under Robolectric whose streams lead to the head unit.
package headunit;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;

/**
 * Part of the head-unit stand-in: an RFCOMM socket under Robolectric whose streams lead to a
 * HeadUnit. Connecting wakes the unit, and fails where no unit answers, as for a device out of
 * reach; closing ends both streams, as a socket's close does.
 */
@Implements(BluetoothSocket.class)
public class ShadowUnitSocket extends ShadowBluetoothSocket {

    HeadUnit unit;

    @Implementation
    @Override
    protected void connect() throws IOException {
        if (unit == null) {
            throw new IOException("no unit answers");
        }
        super.connect();
        unit.connected(getInputStreamFeeder(), getOutputStreamSink());
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        super.close();
        getInputStreamFeeder().close();
        getOutputStream().close();
    }
}
