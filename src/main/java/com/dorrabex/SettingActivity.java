/*
 * While it is in the foreground, opens the audio screen whose number the unit sends with command
 * 0x0D.
 */
package com.dorrabex;

import android.app.Activity;
import android.content.Intent;

/**
 * The unit's setting view (main view 161): shows its name, and opens the audio screen that the
 * unit asks for.
 */
public class SettingActivity extends Activity implements BluetoothManager.OnOpenActyTaskChangeListener {

	/**
	 * The flag is true only between onResume and onPause. The listener stays set after a pause, so
	 * this flag is what keeps a paused screen from opening another.
	 */
	private boolean m_bIsMyUI = false;

	@Override
	public void onResume() {
		super.onResume();
		m_bIsMyUI = true;
		// Registering on every resume takes back the single listener slot from any screen that
		// held it in the meantime.
		BluetoothManager.getInstance().setonOpenActyTaskListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		m_bIsMyUI = false;
	}

	@Override
	public void onOpenActyTaskChange(int status) {
		if (!m_bIsMyUI) {
			return;
		}
		Class<?> screen;
		// Numbers 0 to 6 each map to one screen, 12 to 14 share the speaker screen, and any other
		// number is ignored.
		switch (status) {
			case 0: screen = AudioSettingEqActivity.class; break;
			case 1: screen = AudioSettingFadBalActivity.class; break;
			case 2: screen = AudioSettingZoneBalanceActivity.class; break;
			case 3: screen = AudioSettingTrebleBassActivity.class; break;
			case 4: screen = AudioSettingSubLoudActivity.class; break;
			case 5: screen = AudioSettingTimeAlignmentActivity.class; break;
			case 6: screen = AudioSettingGainActivity.class; break;
			case 12:
			case 13:
			case 14: screen = AudioSettingSpeakerActivity.class; break;
			default: return;
		}
		startActivityForResult(new Intent(this, screen), 18);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
