package com.dorrabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import headunit.HeadUnit;
import headunit.PhoneHost;

/**
 * The app on Robolectric's phone, with the head-unit stand-in paired: starts MainActivity as the
 * launcher does and connects it to the unit through the app's own code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.ShadowClickAudioManager.class)
public abstract class AppTestBase {

    /** Counts the key clicks that the app plays. */
    @Implements(AudioManager.class)
    public static class ShadowClickAudioManager extends ShadowAudioManager {
        static int clicks;

        @Implementation
        protected void playSoundEffect(int effectType) {
            if (effectType == AudioManager.FX_KEY_CLICK) {
                clicks++;
            }
        }
    }

    protected HeadUnit unit;
    protected BluetoothDevice device;
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void pairUnit() {
        ShadowClickAudioManager.clicks = 0;
        unit = new HeadUnit("00:11:22:33:44:55", "Car head unit");
        device = PhoneHost.pair(unit);
    }

    /** The app's process ends with the test: MainActivity's own onDestroy, up to its System.exit. */
    @After
    public void endApp() {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the app's process ends here");
            }
        });
        try {
            for (ActivityController<MainActivity> main : mains) {
                try {
                    main.destroy();
                } catch (SecurityException expected) {
                    // System.exit
                }
                endRecvModeTimer(main.get());
            }
        } finally {
            System.setSecurityManager(before);
            unit.disconnect();
        }
    }

    /**
     * onDestroy leaves the 5 s re-handshake timer running, which the process's exit ends; left
     * alive, it would ask the next test's unit for a second handshake.
     */
    private static void endRecvModeTimer(MainActivity main) {
        try {
            Field field = MainActivity.class.getDeclaredField("m_RecvModeTimer");
            field.setAccessible(true);
            Timer timer = (Timer) field.get(main);
            if (timer != null) {
                timer.cancel();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mains.add(controller);
        // what it asked at start (the storage permission) is no part of a test
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller.get();
    }

    /** Creates MainActivity alone: Android destroys one that finishes in onCreate, unstarted. */
    protected MainActivity createMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        mains.add(controller);
        return controller.get();
    }

    /** Another screen covers the home screen, as Android pauses and stops it. */
    protected void coverMain() {
        mains.get(mains.size() - 1).pause().stop();
    }

    /** Starts the app, picks the unit as the device list returns it, and waits for the home screen. */
    protected MainActivity startConnected() {
        MainActivity main = startMain();
        // the user takes a while: the app's own reconnection at start (nothing saved yet) is past
        idleFor(1500);
        tap(main.findViewById(R.id.bt_connect));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Intent picked = new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, unit.address);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        PhoneHost.waitFor("the unit's home view", () -> saved("current.main.view.id") == 0xA0);
        shadowOf(main).clearNextStartedActivities();
        ShadowClickAudioManager.clicks = 0;
        return main;
    }

    private int marker = 0x70;

    /** Waits until the app has taken in all that the unit sent: a last frame marks the end. */
    protected void settle() {
        int id = ++marker;
        unit.send(0x05, id);
        PhoneHost.waitFor("the app to take in the unit's frames", () -> saved("current.sub.view.id") == id);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the unit has received the frame with this DATA. */
    protected void unitReceives(int... data) {
        PhoneHost.waitFor("the unit to receive " + Arrays.toString(data), () -> received(data));
    }

    protected static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    protected boolean received(int... data) {
        byte[] expected = bytes(data);
        for (byte[] frame : unit.received()) {
            if (Arrays.equals(frame, expected)) {
                return true;
            }
        }
        return false;
    }

    protected static int clicks() {
        return ShadowClickAudioManager.clicks;
    }

    protected static int saved(String key) {
        return settings().getInt(key, -1);
    }

    protected static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settingparams", Context.MODE_PRIVATE);
    }

    protected static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    protected static String drawableName(android.widget.ImageView view) {
        return RuntimeEnvironment.getApplication().getResources()
                .getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    protected static void assertDrawable(String name, android.widget.ImageView view) {
        assertEquals(name, drawableName(view));
    }
}
