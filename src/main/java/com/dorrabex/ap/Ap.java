package com.dorrabex.ap;

import android.app.Application;

/**
 * The application: holds the unit's system and audio settings for every screen.
 */
public class Ap extends Application {

    public SystemAp systemAp = new SystemAp();
    public AudioAp audioAp = new AudioAp();
}
