/*
 * Drives MainActivity under Robolectric against the head unit `unit`, which the app reaches over
 * the phone's Bluetooth and which answers frames on its own reader thread. Each test starts the
 * activity through AppTestBase helpers, most through startConnected so the handshake is done. It
 * then feeds frames with unit.send, taps views or sends broadcasts, and checks the home screen,
 * the saved settings, the started screens and the frames the unit recorded. Anything that crosses
 * the unit's thread is awaited with settle, idle or PhoneHost.waitFor before it is asserted,
 * because a single read could race the reply.
 */
package com.dorrabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeSet;

import headunit.PhoneHost;

/**
 * Inherits `unit`, `device` and the start, tap, wait and read helpers from AppTestBase; the tests
 * share no state beyond the two constants below.
 */
public class MainActivityTest extends AppTestBase {

    /**
     * A saved setting that both a link loss and the bt.off broadcast reset; tests seed it with
     * "saved" first so that the reset shows.
     */
    private static final String PS_KEY = "activity_radio.fm1.ps.channel_1.msg";
    /**
     * The exact stored value expected after that reset: two bytes in Base64 without line wrapping,
     * compared as a string.
     */
    private static final String PS_CLEARED = Base64.encodeToString(new byte[]{0x61, 0}, Base64.NO_WRAP);

    @Test
    public void startShowsWelcomeAndListens() {
        MainActivity main = startMain();
        assertNotNull(main.findViewById(R.id.imageView_welcome));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.menu_title).getVisibility());
        assertDrawable("status_disconnected", (ImageButton) main.findViewById(R.id.bt_connect));
        // The link starts listening asynchronously, so the test polls the saved status until it
        // equals DISSHAKE_STATUS rather than reading it once.
        PhoneHost.waitFor("the link to listen", () -> saved("shake.status") == main.DISSHAKE_STATUS);
    }

    @Test
    public void phoneWithoutBluetoothSaysSoAndCloses() {
        // Set before creation so that the activity meets the missing adapter during its first
        // lifecycle step, shows the toast and finishes.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity main = createMain();
        assertEquals("Please turn on bluetooth!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void connectButtonPicksUnitFromDeviceList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With A2DP disconnected, the connect button sends the user to the system Bluetooth
        // settings instead of the app's device list.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_DISCONNECTED);
        MainActivity main = startMain();
        // no audio link to the unit yet: the button opens Bluetooth's settings to pair it
        tap(main.findViewById(R.id.bt_connect));
        idle();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Once A2DP reports connected, the same button opens DeviceListActivity for a result,
        // which pickPaired relies on.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        // a second paired device, with no unit behind it: the link fails and listens again
        BluetoothDevice speaker = adapter.getRemoteDevice("0C:1D:2E:3F:40:51");
        shadowOf(speaker).setName("Phone speaker");
        // Two bonded devices give the list two rows, so pickPaired has to find the right row by
        // address.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device, speaker)));
        // Cleared so that the dis_shake check below sees only broadcasts from this failed attempt.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        pickPaired(main, speaker.getAddress());
        // The dis_shake broadcast marks the end of the failed attempt; the toast, icon and status
        // are checked only after it.
        PhoneHost.waitFor("the link to listen again", () -> sentBroadcast("dis_shake"));
        assertEquals("Unable to connect device", ShadowToast.getTextOfLatestToast());
        assertDrawable("status_disconnected", (ImageButton) main.findViewById(R.id.bt_connect));
        assertEquals(main.DISSHAKE_STATUS, saved("shake.status"));

        // Picking the unit's own address succeeds. The handshake sets RESHAKE_STATUS and stores
        // the address that newStartReconnectsToSavedUnit starts from.
        pickPaired(main, unit.address);
        PhoneHost.waitFor("the handshake", () -> saved("shake.status") == main.RESHAKE_STATUS);
        assertDrawable("status_connected", (ImageButton) main.findViewById(R.id.bt_connect));
        assertEquals(unit.address, settings().getString("connected.dev.address", ""));
    }

    /** Picks the paired device at this address in the app's device list, as the user does. */
    private static void pickPaired(MainActivity main, String address) {
        // Precondition: A2DP is connected, so this tap starts the device list for a result rather
        // than the Bluetooth settings.
        tap(main.findViewById(R.id.bt_connect));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric only records the started intent, so the device list is built here from that
        // intent to stand where the user would be.
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        ListView paired = devices.findViewById(R.id.paired_devices);
        // Precondition: the address must belong to a bonded device, because the search has no
        // other exit than a row whose text ends with it.
        int row = 0;
        while (!paired.getItemAtPosition(row).toString().endsWith(address)) {
            row++;
        }
        // Clicking the row sets the device list's result, which is then handed back to
        // MainActivity.
        paired.performItemClick(paired.getChildAt(row), row, 0);
        // Delivers that result to MainActivity the way its onActivityResult would receive it after
        // a real pick.
        shadowOf(main).receiveResult(pick.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
    }

    @Test
    public void newStartReconnectsToSavedUnit() {
        // Saved before start so that the new activity has a unit address to reconnect to.
        settings().edit().putString("connected.dev.address", unit.address).commit();
        MainActivity main = startMain();
        // The reconnection is not immediate. idleFor(1500) runs the main looper's posted work 1.5
        // s ahead, and the handshake is then awaited.
        assertFalse(unit.isConnected());
        idleFor(1500);
        PhoneHost.waitFor("the handshake", () -> saved("shake.status") == main.RESHAKE_STATUS);
        assertTrue(unit.isConnected());
        assertDrawable("status_connected", (ImageButton) main.findViewById(R.id.bt_connect));
    }

    @Test
    public void handshakeConnectsAndLinkLossDisconnects() {
        MainActivity main = startConnected();
        assertTrue(received(0x01, 0x02));
        assertDrawable("status_connected", (ImageButton) main.findViewById(R.id.bt_connect));
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_title).getVisibility());
        assertNotNull(main.findViewById(R.id.radio_btn));
        // Seeds the value that the link loss must reset to PS_CLEARED.
        settings().edit().putString(PS_KEY, "saved").commit();

        // Closing the unit's side ends the app's stream, so the app sees the loss the way a
        // dropped link would appear.
        unit.disconnect();
        PhoneHost.waitFor("the link loss", () -> saved("shake.status") == main.DISSHAKE_STATUS);
        assertDrawable("status_disconnected", (ImageButton) main.findViewById(R.id.bt_connect));
        assertNotNull(main.findViewById(R.id.imageView_welcome));
        assertNull(main.findViewById(R.id.radio_btn));
        // The link loss also resets the seeded setting.
        assertEquals(PS_CLEARED, settings().getString(PS_KEY, ""));

        // the app keeps trying the saved unit, and takes it back when it answers
        PhoneHost.waitFor("the reconnection", () -> saved("shake.status") == main.RESHAKE_STATUS);
        assertTrue(unit.isConnected());
    }

    /** The buttons that the home screen shows, by id, both pages. */
    private static String homeButtons(MainActivity main) {
        // A TreeSet sorts the names and merges repeats, so the expected strings are alphabetical
        // and do not depend on page or layout order.
        TreeSet<String> names = new TreeSet<>();
        collect(main.findViewById(R.id.mainui_btn_group), names);
        return String.join(" ", names);
    }

    /**
     * Walks the whole view tree under the button group, including every ViewPager page. Each
     * ImageButton is named by its resource entry, and the welcome image is recorded as "welcome",
     * so a layout that shows no buttons yields just "welcome".
     */
    private static void collect(View view, TreeSet<String> names) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names);
            }
        } else if (view instanceof ImageButton) {
            names.add(view.getResources().getResourceEntryName(view.getId()));
        } else if (view.getId() == R.id.imageView_welcome) {
            names.add("welcome");
        }
    }

    @Test
    public void homeLayoutFollowsUnitFunctions() {
        MainActivity main = startConnected();
        // Each row pairs the three function bytes sent after 0x0A with the sorted button names
        // expected. For example, {0xC5,0x00,0x01} adds only gps_btn to {0xC5,0x00,0x00},
        // {0xC5,0x00,0x02} adds only setting_btn, and {0xC5,0x00,0x03} adds both.
        Object[][] rows = {
                {new int[]{0xC5, 0x00, 0x00}, "aux_btn radio_btn stream_btn usb_btn"},
                {new int[]{0xC5, 0x00, 0x01}, "aux_btn gps_btn radio_btn stream_btn usb_btn"},
                {new int[]{0xC5, 0x00, 0x02}, "aux_btn radio_btn setting_btn stream_btn usb_btn"},
                {new int[]{0xC5, 0x00, 0x03}, "aux_btn gps_btn radio_btn setting_btn stream_btn usb_btn"},
                {new int[]{0xC5, 0x01, 0x00}, "aux_btn avin_btn radio_btn setting_btn stream_btn usb_btn"},
                {new int[]{0xC5, 0x01, 0x02}, "welcome"},
                {new int[]{0xC7, 0x00, 0x00}, "aux_btn cd_btn radio_btn stream_btn usb_btn"},
                {new int[]{0xC7, 0x00, 0x02}, "aux_btn cd_btn radio_btn setting_btn stream_btn usb_btn"},
                {new int[]{0x45, 0x00, 0x03}, "gps_btn radio_btn setting_btn stream_btn usb_btn"},
                {new int[]{0x45, 0x00, 0x00}, "welcome"},
                {new int[]{0xCF, 0x01, 0x02}, "aux_btn avin_btn cd_btn radio_btn sd_btn setting_btn stream_btn usb_btn"},
                {new int[]{0xCF, 0x01, 0x00}, "aux_btn radio_btn stream_btn usb_btn"},
                {new int[]{0xCD, 0x00, 0x00}, "aux_btn radio_btn sd_btn stream_btn usb_btn"},
                {new int[]{0xCD, 0x00, 0x02}, "aux_btn radio_btn sd_btn setting_btn stream_btn usb_btn"},
                {new int[]{0xC5, 0x08, 0x00}, "aux_btn radio_btn stream_btn sxm_btn usb_btn"},
                {new int[]{0xC5, 0x08, 0x02}, "aux_btn radio_btn stream_btn usb_btn"},
        };
        for (Object[] row : rows) {
            int[] bits = (int[]) row[0];
            // Rows go over the same link in order, so each row's layout must fully replace the
            // previous one.
            unit.send(0x0A, bits[0], bits[1], bits[2]);
            settle();
            // The message names the bytes of a failing row.
            assertEquals(java.util.Arrays.toString(bits), row[1], homeButtons(main));
        }

        // all of them: two pages, and the index shows which one is on screen
        unit.send(0x0A, 0xCF, 0x09, 0x02);
        settle();
        assertEquals("aux_btn avin_btn cd_btn radio_btn sd_btn setting_btn stream_btn sxm_btn usb_btn", homeButtons(main));
        ImageView index = main.findViewById(R.id.mainui_btns_index);
        assertEquals(View.VISIBLE, index.getVisibility());
        ((ViewPager) main.findViewById(R.id.home_btns_viewPager)).setCurrentItem(1);
        assertDrawable("second_group_index", index);
    }

    @Test
    public void setupFunctionsAreSaved() {
        startConnected();
        // These are the same setup bytes the unit sends in its handshake. They are sent again so
        // the app re-derives the six flags and the two types, here audio type 4 and global type
        // 17.
        unit.send(0x0B, 0x47, 0x01);
        settle();
        assertEquals(1, saved("audio.setup.treblebass"));
        assertEquals(1, saved("audio.setup.zone"));
        assertEquals(1, saved("audio.setup.eq"));
        assertEquals(0, saved("audio.setup.faba"));
        assertEquals(1, saved("audio.setup.alignment"));
        assertEquals(0, saved("audio.setup.cross"));
        assertEquals(4, saved("audio.setup.type"));
        assertEquals(17, saved("global.setup.type"));

        // Each row holds two setup bytes and the audio and global types expected from them. For
        // example, {0xFF,0x04} and {0x01,0x00} both give 2 and 17.
        int[][] rows = { // setup bits, audio type, global type
                {0x38, 0x03, 3, 18},
                {0x3F, 0x07, 6, 19},
                {0xFF, 0x04, 2, 17},
                {0x01, 0x00, 2, 17},
        };
        for (int[] row : rows) {
            unit.send(0x0B, row[0], row[1]);
            settle();
            assertEquals(row[2], saved("audio.setup.type"));
            assertEquals(row[3], saved("global.setup.type"));
        }
    }

    @Test
    public void sourceButtonsSendTheirCommandsWithAClick() {
        MainActivity main = startConnected();
        // Enables every source button so that each one in the table exists and can be clicked.
        unit.send(0x0A, 0xCF, 0x09, 0x02);
        settle();
        // Dropped so that frame indexes count only frames sent by the clicks below.
        unit.received().clear();
        // An empty array means the first frame recorded after that click had empty DATA. The
        // others carry 0x04 and a view number.
        Object[][] rows = {
                {R.id.radio_btn, new byte[]{}},
                {R.id.cd_btn, new byte[]{}},
                {R.id.usb_btn, new byte[]{}},
                {R.id.sd_btn, new byte[]{0x04, 4}},
                {R.id.stream_btn, new byte[]{0x04, 5}},
                {R.id.aux_btn, new byte[]{0x04, 6}},
                {R.id.avin_btn, new byte[]{0x04, 7}},
                {R.id.setting_btn, new byte[]{}},
                {R.id.sxm_btn, new byte[]{0x04, 8}},
        };
        int frames = 0;
        for (Object[] row : rows) {
            // Copied into a local because the lambda below needs an effectively final value.
            int count = frames;
            main.findViewById((Integer) row[0]).performClick();
            // Frames arrive on the unit's reader thread, so the check waits until the list grows
            // past count.
            PhoneHost.waitFor("the unit to receive the command", () -> unit.received().size() > count);
            // Only the first frame after each click is compared; frames beyond it are skipped by
            // resetting frames to the new size.
            assertEquals(java.util.Arrays.toString((byte[]) row[1]), java.util.Arrays.toString(unit.received().get(count)));
            frames = unit.received().size();
        }
        // Each of the nine presses adds exactly one to clicks().
        assertEquals(rows.length, clicks());
    }

    @Test
    public void unitModeSwitchOpensSourceScreen() {
        MainActivity main = startConnected();
        // Main view numbers sent with 0x04 paired with the screen each must open. Both 3 and 4
        // open UsbPlayActivity, and 161 opens SettingActivity.
        Object[][] rows = {
                {1, RadioActivity.class}, {2, CdPlayActivity.class}, {3, UsbPlayActivity.class},
                {4, UsbPlayActivity.class}, {6, AuxInActivity.class}, {7, AvInActivity.class},
                {8, SxmActivity.class}, {161, SettingActivity.class},
        };
        for (Object[] row : rows) {
            // Cleared per row so that the pause check below sees only this row's broadcasts.
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
            unit.send(0x04, (Integer) row[0]);
            // peek leaves the intent queued, so getNextStartedActivity below can take it after the
            // wait.
            PhoneHost.waitFor("a screen to open", () -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // Every view in the table except 161 also broadcasts a pause to the phone's music
            // player.
            assertEquals(!row[0].equals(161), sentBroadcast("com.android.music.musicservicecommand.pause"));
        }

        // a unit with the simple SXM screen
        unit.send(0x0A, 0xC5, 0x08, 0x12);
        // After the 0x0A frame above, view 8 opens SxmSimpleActivity instead of SxmActivity.
        unit.send(0x04, 8);
        PhoneHost.waitFor("a screen to open", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(SxmSimpleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // nothing opens while the phone is locked
        KeyguardManager keyguard = (KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE);
        // With the keyguard locked, view switches start no screen; the lock is lifted afterwards
        // so it does not affect the stream check.
        shadowOf(keyguard).setKeyguardLocked(true);
        unit.send(0x04, 1);
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(keyguard).setKeyguardLocked(false);

        // the stream plays on the phone: no pause, and local music plays only without A2DP
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        unit.send(0x04, 5);
        PhoneHost.waitFor("a screen to open", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(StreamPlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(sentBroadcast("com.android.music.musicservicecommand.pause"));
        // Neither broadcast is sent for view 5 here, since A2DP is not disconnected in this test.
        assertFalse(sentBroadcast("com.localmusic.musicservicecommand.play"));
    }

    private static boolean sentBroadcast(String action) {
        // Scans every broadcast since the last clear, so callers clear first when only newer
        // broadcasts should count.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void volumePanel() {
        MainActivity main = startConnected();
        View panel = main.findViewById(R.id.volume_layout_parent);
        TextView value = main.findViewById(R.id.vol_value);
        SeekBar seekBar = main.findViewById(R.id.vol_seek_bar);
        // it shows the unit's volume, and hides after three idle seconds
        unit.send(0x07, 20);
        // The value arrives through the unit's thread, so the test waits for the text before it
        // checks the panel and seek bar.
        PhoneHost.waitFor("the volume", () -> "20".equals(value.getText().toString()));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(20, seekBar.getProgress());
        // Four idle seconds run past the three-second hide delay.
        idleFor(4000);
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // Cleared so that unitReceives sees only the frames from the volume controls.
        unit.received().clear();
        tap(main.findViewById(R.id.vol_add_btn));
        // The add button sends the shown volume plus one, 20 + 1 = 21. The unit echoes 21, and the
        // app saves it.
        unitReceives(0x07, 21);
        assertEquals(21, saved("volume.value"));
        tap(main.findViewById(R.id.vol_sub_btn));
        unitReceives(0x07, 20);

        // A drag is replayed through the listener's start and stop calls around setProgress. The
        // value is sent on release, and the phone vibrates for 20 ms.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(30);
        drag.onStopTrackingTouch(seekBar);
        unitReceives(0x07, 30);
        assertEquals(20, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // mute: the unit toggles it and tells the app
        tap(main.findViewById(R.id.vol_mute_btn));
        // The mute frame carries 0 whatever the state, and the unit flips its own flag and reports
        // 1 back, which the app saves and shows.
        unitReceives(0x06, 0);
        PhoneHost.waitFor("mute", () -> saved("mute.value") == 1);
        assertDrawable("vol_mute_icon", (ImageView) main.findViewById(R.id.vol_mute_btn));
        // While muted, the number is cleared from the panel.
        assertEquals("", value.getText().toString());
        assertEquals(4, clicks());

        // a touch above the panel closes it
        main.findViewById(R.id.volume_layout_1).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void discUsbAndSdStates() {
        MainActivity main = startConnected();
        // Enables the cd and sd buttons so that their enabled state can be observed.
        unit.send(0x0A, 0xCF, 0x01, 0x02);
        // Bytes in order disc, usb and sd, as stored under disc.insert, usb.insert and sd.insert.
        unit.send(0x09, 0, 1, 0);
        settle();
        assertEquals(0, saved("disc.insert"));
        assertEquals(1, saved("usb.insert"));
        assertEquals(0, saved("sd.insert"));
        ImageButton cd = main.findViewById(R.id.cd_btn);
        ImageButton usb = main.findViewById(R.id.usb_btn);
        ImageButton sd = main.findViewById(R.id.sd_btn);
        assertFalse(cd.isEnabled());
        // A disabled source is drawn at alpha 80 against 255 when enabled.
        assertEquals(80, cd.getImageAlpha());
        assertTrue(usb.isEnabled());
        assertEquals(255, usb.getImageAlpha());
        assertFalse(sd.isEnabled());

        // Flipping all three bytes flips all three buttons, so each button follows only its own
        // byte.
        unit.send(0x09, 1, 0, 1);
        settle();
        assertTrue(cd.isEnabled());
        assertFalse(usb.isEnabled());
        assertTrue(sd.isEnabled());
    }

    @Test
    public void homeFocusShakesThePlayingSource() {
        MainActivity main = startConnected();
        // Source 6 animates the aux button, the same source that opens AuxInActivity above. Only
        // the current source's button is animated.
        unit.send(0x08, 6);
        settle();
        assertEquals(6, saved("current.source"));
        assertNotNull(main.findViewById(R.id.aux_btn).getAnimation());
        assertNull(main.findViewById(R.id.radio_btn).getAnimation());

        unit.send(0x08, 1);
        settle();
        assertNotNull(main.findViewById(R.id.radio_btn).getAnimation());
        assertNull(main.findViewById(R.id.aux_btn).getAnimation());
    }

    @Test
    public void navigationKeyAndGpsButtonOpenTheMapChooser() {
        MainActivity main = startConnected();
        // no map application: nothing opens
        unit.send(0x03, 110);
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());

        ResolveInfo map = new ResolveInfo();
        map.activityInfo = new ActivityInfo();
        map.activityInfo.packageName = "maps";
        map.activityInfo.name = "maps.Map";
        // Registers an activity for a view intent with an empty Uri. After this, the same key
        // starts a chooser.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("")), map);
        unit.send(0x03, 110);
        settle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        // Enables the gps button, which starts the same chooser.
        unit.send(0x0A, 0xC5, 0x00, 0x01);
        settle();
        main.findViewById(R.id.gps_btn).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void broadcastsCloseClearAndResend() {
        MainActivity main = startConnected();
        Context app = RuntimeEnvironment.getApplication();
        settings().edit().putString(PS_KEY, "saved").commit();
        // bt.off resets the same setting as a link loss does.
        app.sendBroadcast(new Intent("bt.off"));
        idle();
        assertEquals(PS_CLEARED, settings().getString(PS_KEY, ""));

        // unlocked away from the home view: the app asks the unit for it
        unit.send(0x04, 1);
        settle();
        unit.received().clear();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        // On unlock the app asks the unit for view 0xA0, the view the unit sets after its
        // handshake.
        unitReceives(0x04, 0xA0);

        // unlocked in the unit's settings: the app sends its views again
        unit.send(0x04, 0xA1);
        settle();
        // The saved sub view is what the app sends again, after 0xA1, when the phone is unlocked
        // inside the unit's settings.
        settings().edit().putInt("current.subview.ui", 7).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        unitReceives(0x04, 0xA1);
        unitReceives(0x05, 7);

        // CLOSE_THIS_PROGRAM finishes the activity and then closes the link.
        app.sendBroadcast(new Intent("CLOSE_THIS_PROGRAM"));
        idle();
        assertTrue(main.isFinishing());
        PhoneHost.waitFor("the link to close", () -> !unit.isConnected());
    }

    @Test
    public void backClosesUnlessNotificationIsOpen() {
        MainActivity main = startConnected();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While notification.open is 1, back is consumed, but the activity stays and the link
        // stays up.
        settings().edit().putInt("notification.open", 1).commit();
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(main.isFinishing());
        assertTrue(unit.isConnected());

        settings().edit().putInt("notification.open", 0).commit();
        // With the flag at 0, the same key finishes the activity and closes the link. Both presses
        // count as clicks.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(main.isFinishing());
        assertEquals(2, clicks());
        PhoneHost.waitFor("the link to close", () -> !unit.isConnected());
    }

    @Test
    public void optionsMenuScansAndMakesDiscoverable() {
        MainActivity main = startMain();
        // Scan opens the device list for a result, as the connect button does once A2DP is
        // connected.
        assertTrue(shadowOf(main).clickMenuItem(R.id.scan));
        assertEquals(DeviceListActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(shadowOf(main).clickMenuItem(R.id.discoverable));
        Intent discoverable = shadowOf(main).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
        // Discoverability is requested for 300 seconds.
        assertEquals(300, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
    }
}
