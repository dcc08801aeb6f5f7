package com.dorrabex;

import android.app.Activity;

/** One of the unit's screens: it shows its name, its label in the manifest, and no more. */
public class AuxInActivity extends Activity {
}
