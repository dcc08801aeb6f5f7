package com.dorrabex.datas;

import android.graphics.Bitmap;

public class AppGlobal {

    /** The settings file, .../shared_prefs/settingparams.xml; MainActivity sets it at start. */
    public static String SAVE_PATH;

    public static Bitmap m_BTMusic_Default_Bmp = null;
    public static int m_nBTMusicStatus = 0;

    // the unit's inputs, from its function bits
    public static int m_Aux_Used = 0;
    public static int m_AuxIn1_Used = 0;
    public static int m_AuxIn2_Used = 0;
    public static int m_AVIn_Used = 0;
    public static int m_SxmSimple_Used = 0;
}
