/*
 * Drives the time alignment screen end to end. In each test the paired unit sends frames that open
 * the setting screen and then the alignment screen. The test then taps views or sends more frames.
 * It checks the shared AudioAp fields, the saved settings, the frames the unit received and what
 * the screen shows. openAlignment keeps the setting screen's controller, so a test can open the
 * alignment screen again after it has closed. settle follows each frame from the unit, so the
 * checks run only after the app has taken that frame in.
 */
package com.dorrabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrabex.ap.Ap;
import com.dorrabex.ap.AudioAp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import headunit.PhoneHost;

public class AudioSettingTimeAlignmentActivityTest extends AppTestBase {

    /**
     * The setting screen's controller. It is null until a test first calls openAlignment; later
     * calls resume it instead of starting the app again.
     */
    private ActivityController<? extends Activity> setting;

    /**
     * The audio settings that the screens share, held by the application object.
     */
    private static AudioAp audio() {
        return ((Ap) RuntimeEnvironment.getApplication()).audioAp;
    }

    /** The unit opens its setting view, then goes to sub view 5, the time alignment, and asks for it. */
    private AudioSettingTimeAlignmentActivity openAlignment() {
        // On the first call in a test: connect, have the unit open its setting view (0xA1), and
        // wait until MainActivity asks for a screen. MainActivity is paused and stopped before
        // that screen is launched, as Android would do.
        if (setting == null) {
            MainActivity main = startConnected();
            unit.send(0x04, 0xA1);
            PhoneHost.waitFor("the setting screen", () -> shadowOf(main).peekNextStartedActivity() != null);
            coverMain();
            setting = PhoneHost.launchNext(main);
            // The 0xA1 view must bring up SettingActivity; otherwise the rest of the test would
            // drive the wrong screen.
            assertEquals(SettingActivity.class, setting.get().getClass());
        } else {
            // On later calls the setting screen is still alive, so the test only waits for the
            // unit's view switch and then resumes it.
            unit.send(0x04, 0xA1);
            PhoneHost.waitFor("the setting view", () -> saved("current.main.view.id") == 0xA1);
            setting.resume();
        }
        // The unit sends sub view 5, then the 0x0D request for screen 5. The wait ends once the
        // setting screen has asked to start an activity.
        unit.send(0x05, 5);
        unit.send(0x0D, 5);
        PhoneHost.waitFor("the alignment screen", () -> shadowOf(setting.get()).peekNextStartedActivity() != null);
        // The setting screen is paused as if covered, then the alignment screen is launched from
        // the intent it left.
        setting.pause();
        return (AudioSettingTimeAlignmentActivity) PhoneHost.launchNext(setting.get()).get();
    }

    @Test
    public void settingOpensTheAudioScreenTheUnitAsksFor() {
        AudioSettingTimeAlignmentActivity alignment = openAlignment();
        assertFalse(alignment.isFinishing());
        // Back on the setting screen, each 0x0D code is sent and the screen it starts is compared
        // with its row. Codes 12 and 14 both lead to the speaker screen, and 7 starts nothing.
        setting.resume();
        Object[][] rows = {
                {0, AudioSettingEqActivity.class}, {1, AudioSettingFadBalActivity.class},
                {2, AudioSettingZoneBalanceActivity.class}, {3, AudioSettingTrebleBassActivity.class},
                {4, AudioSettingSubLoudActivity.class}, {6, AudioSettingGainActivity.class},
                {12, AudioSettingSpeakerActivity.class}, {14, AudioSettingSpeakerActivity.class},
                {7, null},
        };
        for (Object[] row : rows) {
            unit.send(0x0D, (Integer) row[0]);
            settle();
            // getNextStartedActivity takes the intent off the queue, so each row sees only what
            // its own code started.
            android.content.Intent next = shadowOf(setting.get()).getNextStartedActivity();
            assertEquals(row[1] == null ? null : ((Class<?>) row[1]).getName(),
                    next == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    public void carButtonsChooseTheCarSize() {
        AudioSettingTimeAlignmentActivity alignment = openAlignment();
        View small = alignment.findViewById(R.id.smallCar_btn);
        View middle = alignment.findViewById(R.id.middleCar_btn);
        View large = alignment.findViewById(R.id.largeCar_btn);
        ImageView car = alignment.findViewById(R.id.tl_carImage);
        // Small is the starting size: its button is pressed and the car image is the small car.
        assertTrue(small.isPressed());
        assertEquals(R.drawable.car_small, shadowOf(car.getDrawable()).getCreatedFromResId());
        // The number of frames received so far; each later count is measured from here.
        int frames = unit.received().size();

        tap(middle);
        assertEquals(1, audio().alignmentCarType);
        assertTrue(middle.isPressed());
        assertFalse(small.isPressed());
        // The layout weights of the speaker sub menus follow the car size. Here middle gives top
        // left a weight of 0.25; below, large gives rear right a weight of 0.
        assertEquals(0.25f, ((LinearLayout.LayoutParams) alignment.findViewById(R.id.topLeftSubMenu).getLayoutParams()).weight, 0);
        PhoneHost.waitFor("the car command", () -> unit.received().size() > frames);
        // The frame the unit receives for a car size change has empty DATA.
        assertEquals(0, unit.received().get(frames).length);
        // The image is checked only after the main looper has run for 500 ms; by then it has moved
        // away from the small car.
        idleFor(500);
        assertNotEquals(R.drawable.car_small, shadowOf(car.getDrawable()).getCreatedFromResId());

        tap(large);
        assertTrue(large.isPressed());
        assertEquals(0f, ((LinearLayout.LayoutParams) alignment.findViewById(R.id.rearRightSubMenu).getLayoutParams()).weight, 0);
        // the chosen size again: nothing goes to the unit before the next command
        PhoneHost.waitFor("the car command", () -> unit.received().size() == frames + 2);
        // Tapping large a second time sends nothing. After the volume + frame (0x07, 13), the
        // count is exactly three past the start: two car commands and the volume frame.
        tap(large);
        tap(alignment.findViewById(R.id.vol_add_btn));
        unitReceives(0x07, 13);
        assertEquals(frames + 3, unit.received().size());
        // Four taps, each playing one key click: middle, large, large again, and volume +.
        assertEquals(4, clicks());
    }

    @Test
    public void speakerPanelsSetDelayAndGain() {
        AudioSettingTimeAlignmentActivity alignment = openAlignment();
        // The delay sliders run from 0 to 1000.
        assertEquals(1000, ((SeekBar) alignment.findViewById(R.id.alignment_topleft_seek_bar)).getMax());
        int[][] speakers = { // speaker button, its panel, its + button
                {R.id.tl_topleft_btn, R.id.tl_layout_topleft, R.id.alignment_topleft_add},
                {R.id.tl_topright_btn, R.id.tl_layout_topright, R.id.alignment_topright_add},
                {R.id.tl_rearleft_btn, R.id.tl_layout_rearleft, R.id.alignment_rearleft_add},
                {R.id.tl_rearright_btn, R.id.tl_layout_rearright, R.id.alignment_rearright_add},
                {R.id.tl_bottomleft_btn, R.id.tl_layout_bottomleft, R.id.alignment_bottomleft_add},
                {R.id.tl_bottomright_btn, R.id.tl_layout_bottomright, R.id.alignment_bottomright_add},
        };
        // ch follows the table's order. Tapping a speaker shows its panel, and one tap on its +
        // button leaves alignmentDelay[ch] at 10.
        for (int ch = 0; ch < speakers.length; ch++) {
            tap(alignment.findViewById(speakers[ch][0]));
            assertEquals(View.VISIBLE, alignment.findViewById(speakers[ch][1]).getVisibility());
            tap(alignment.findViewById(speakers[ch][2]));
            assertEquals("speaker " + ch, 10, audio().alignmentDelay[ch]);
        }

        SeekBar seekBar = alignment.findViewById(R.id.alignment_topleft_seek_bar);
        // The - button takes top left from 10 back to 0 and moves the slider with it.
        tap(alignment.findViewById(R.id.alignment_topleft_sub));
        assertEquals(0, audio().alignmentDelay[0]);
        assertEquals(0, seekBar.getProgress());
        // A drag is replayed through the slider's own listener: 505 on the slider is stored as
        // 500.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(505);
        drag.onStopTrackingTouch(seekBar);
        assertEquals(500, audio().alignmentDelay[0]);

        // gain: one step of the unit's list at a time, kept inside it
        TextView gain = alignment.findViewById(R.id.top_left_gain_label);
        // The gain label shows the list entry: index 0 reads -6, index 1 reads -5, and index 6
        // reads 0.
        tap(alignment.findViewById(R.id.top_left_gain_add_btn));
        assertEquals(1, audio().alignmentGainValue[0]);
        assertEquals("-5", gain.getText().toString());
        // Two - taps from index 1 stop at 0, so the index stays inside the list at its lower end.
        tap(alignment.findViewById(R.id.top_left_gain_sub_btn));
        tap(alignment.findViewById(R.id.top_left_gain_sub_btn));
        assertEquals(0, audio().alignmentGainValue[0]);
        assertEquals("-6", gain.getText().toString());
        // Ten + taps from index 0 stop at 6, the list's top entry.
        for (int i = 0; i < 10; i++) {
            tap(alignment.findViewById(R.id.top_left_gain_add_btn));
        }
        assertEquals(6, audio().alignmentGainValue[0]);
        assertEquals("0", ((TextView) alignment.findViewById(R.id.top_left_gain_value)).getText().toString());

        // a touch beside the panel closes it
        alignment.findViewById(R.id.tl_topleft_layout1).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.INVISIBLE, alignment.findViewById(R.id.tl_layout_topleft).getVisibility());
    }

    @Test
    public void unitAlignmentFramesUpdateTheScreen() {
        AudioSettingTimeAlignmentActivity alignment = openAlignment();
        // 0x13 sets one delay: speaker 2, then the value low byte first, so 0xF4 0x01 gives 0x01F4
        // = 500. The screen opens that speaker's panel and moves its slider to 500.
        unit.send(0x13, 2, 0xF4, 0x01);
        settle();
        assertEquals(500, audio().alignmentDelay[2]);
        assertEquals(View.VISIBLE, alignment.findViewById(R.id.tl_layout_rearleft).getVisibility());
        assertEquals(500, ((SeekBar) alignment.findViewById(R.id.alignment_rearleft_seek_bar)).getProgress());

        // 0x15 sets one gain: speaker 4 to index 3, shown as -3. The rear left panel closes as the
        // bottom left panel opens.
        unit.send(0x15, 4, 3);
        settle();
        assertEquals(3, audio().alignmentGainValue[4]);
        assertEquals(View.INVISIBLE, alignment.findViewById(R.id.tl_layout_rearleft).getVisibility());
        assertEquals(View.VISIBLE, alignment.findViewById(R.id.tl_layout_bottomleft).getVisibility());
        assertEquals("-3", ((TextView) alignment.findViewById(R.id.bottom_left_gain_value)).getText().toString());

        // 0x11 sets the unit type; type 2 shows as inch on the panels' unit labels.
        unit.send(0x11, 2);
        settle();
        assertEquals(2, audio().alignmentUnitType);
        assertEquals("inch", ((TextView) alignment.findViewById(R.id.alignment_unit_rearright)).getText().toString());

        // 0x12 sets the car size; 2 presses the large button.
        unit.send(0x12, 2);
        settle();
        assertTrue(alignment.findViewById(R.id.largeCar_btn).isPressed());

        // 0x14 carries everything at once. First comes car size 1, then six little-endian delays
        // (the last, 0x2C 0x01, is 300), then six phase bytes.
        unit.send(0x14, 1, 10, 0, 20, 0, 30, 0, 40, 0, 50, 0, 0x2C, 0x01, 0, 1, 0, 1, 0, 1);
        settle();
        assertEquals(1, audio().alignmentCarType);
        assertTrue(alignment.findViewById(R.id.middleCar_btn).isPressed());
        assertArrayEquals(new short[]{10, 20, 30, 40, 50, 300}, audio().alignmentDelay);
        assertArrayEquals(new byte[]{0, 1, 0, 1, 0, 1}, audio().alignmentPhase);
        assertEquals(300, ((SeekBar) alignment.findViewById(R.id.alignment_bottomright_seek_bar)).getProgress());
    }

    @Test
    public void volumePanel() {
        AudioSettingTimeAlignmentActivity alignment = openAlignment();
        View panel = alignment.findViewById(R.id.volume_layout_parent);
        // The vol button opens the panel. + sends 0x07 13 and mute sends 0x06 0. The saved mute
        // value then reaches 1, and both icons switch to mute.
        tap(alignment.findViewById(R.id.vol_btn));
        assertEquals(View.VISIBLE, panel.getVisibility());
        tap(alignment.findViewById(R.id.vol_add_btn));
        unitReceives(0x07, 13);
        tap(alignment.findViewById(R.id.vol_mute_btn));
        unitReceives(0x06, 0);
        PhoneHost.waitFor("mute", () -> saved("mute.value") == 1);
        assertEquals(R.drawable.vol_title_mute_icon,
                shadowOf(alignment.findViewById(R.id.vol_btn).getBackground()).getCreatedFromResId());
        assertDrawable("vol_mute_icon", (ImageButton) alignment.findViewById(R.id.vol_mute_btn));
        // Left untouched for 5 s, the volume panel hides itself.
        idleFor(5000);
        assertEquals(View.INVISIBLE, panel.getVisibility());

        tap(alignment.findViewById(R.id.tl_topleft_btn));
        // A 0x07 frame from the unit reopens the volume panel, closes the open speaker panel and
        // sets the volume slider to 30.
        unit.send(0x07, 30);
        settle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.INVISIBLE, alignment.findViewById(R.id.tl_layout_topleft).getVisibility());
        assertEquals(30, ((SeekBar) alignment.findViewById(R.id.vol_seek_bar)).getProgress());
    }

    /**
     * Returns the entry names of the buttons in the menu layout's first child, in order and joined
     * by spaces. The same name may appear twice.
     */
    private static String menuButtons(Activity alignment) {
        LinearLayout menu = (LinearLayout) ((LinearLayout) alignment.findViewById(R.id.audio_menu_layout)).getChildAt(0);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View button = menu.getChildAt(i);
            ids.append(alignment.getResources().getResourceEntryName(button.getId())).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void audioMenuFollowsSetupType() {
        // the unit's default setup: eq, treble/bass, zone and alignment, type 4
        AudioSettingTimeAlignmentActivity alignment = openAlignment();
        assertEquals("audio_eq_setting_btn audio_eq_setting_btn audio_fad_bal_setting_btn"
                + " audio_alignment_setting_btn menu_min_btn", menuButtons(alignment));
        // The menu starts INVISIBLE. The min button hides it as GONE, while choosing a menu item
        // hides it as INVISIBLE and sends the unit a command.
        View menu = alignment.findViewById(R.id.audio_menu_layout);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        tap(alignment.findViewById(R.id.menu_max_btn));
        assertEquals(View.VISIBLE, menu.getVisibility());
        alignment.findViewById(R.id.menu_min_btn).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        tap(alignment.findViewById(R.id.menu_max_btn));
        int frames = unit.received().size();
        alignment.findViewById(R.id.audio_fad_bal_setting_btn).performClick();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        PhoneHost.waitFor("the menu's command", () -> unit.received().size() > frames);

        // After back closes the screen, the 0x0B frame changes the setup type. The reopened screen
        // saves the new type and builds its menu from it.
        alignment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        unit.send(0x0B, 0x01, 0x00); // treble/bass alone: type 2
        settle();
        assertEquals("audio_eq_setting_btn audio_setting_btn_2 menu_min_btn", menuButtons(openAlignment()));
        assertEquals(2, saved("audio.setup.type"));
    }

    @Test
    public void unitRequestsCloseTheScreen() {
        AudioSettingTimeAlignmentActivity alignment = openAlignment();
        unit.send(0x04, 1); // the unit switches to the radio
        // Switching to the radio closes the screen, marks the sub view 0xFE and starts the radio
        // screen.
        PhoneHost.waitFor("the screen to close", alignment::isFinishing);
        assertEquals(0xFE, saved("current.sub.view.id"));
        assertEquals(RadioActivity.class.getName(), shadowOf(alignment).getNextStartedActivity().getComponent().getClassName());

        // Each reopening reuses the setting controller. For going home or leaving the sub view,
        // the test waits for the saved value, then runs the main looper before checking that the
        // screen has closed.
        alignment = openAlignment();
        unit.send(0x04, 0xA0); // the unit goes home
        PhoneHost.waitFor("home", () -> saved("current.main.view.id") == 0xA0);
        idle();
        assertTrue(alignment.isFinishing());

        alignment = openAlignment();
        unit.send(0x05, 0xFE); // the unit leaves the sub view
        PhoneHost.waitFor("the sub view", () -> saved("current.sub.view.id") == 0xFE);
        idle();
        assertTrue(alignment.isFinishing());

        alignment = openAlignment();
        unit.send(0x0D, 3); // the unit opens treble/bass
        // Another audio code closes this screen and starts the screen that code names.
        PhoneHost.waitFor("the screen to close", alignment::isFinishing);
        assertEquals(AudioSettingTrebleBassActivity.class.getName(),
                shadowOf(alignment).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitAndBackLeaveTheSubView() {
        AudioSettingTimeAlignmentActivity alignment = openAlignment();
        // Quit sends 0x03 0x5B and saves 0xFE as the sub view UI value; the screen closes once the
        // unit leaves its sub view.
        tap(alignment.findViewById(R.id.setting_quit_btn));
        unitReceives(0x03, 0x5B);
        assertEquals(0xFE, saved("current.subview.ui"));
        // the unit leaves its sub view, and the screen closes
        PhoneHost.waitFor("the screen to close", alignment::isFinishing);

        AudioSettingTimeAlignmentActivity again = openAlignment();
        // The frame list is cleared so that the 0x03 0x5B seen next is known to come from back.
        unit.received().clear();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        unitReceives(0x03, 0x5B);
    }

    @Test
    public void linkLossClosesIt() {
        AudioSettingTimeAlignmentActivity alignment = openAlignment();
        // A different sub view UI value is saved first, so the check can only see 0xFE if it was
        // written after the link was lost.
        settings().edit().putInt("current.subview.ui", 7).commit();
        unit.disconnect();
        PhoneHost.waitFor("the screen to close", alignment::isFinishing);
        assertEquals(0xFE, saved("current.subview.ui"));
    }
}
