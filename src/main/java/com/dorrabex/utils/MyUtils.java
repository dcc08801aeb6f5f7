package com.dorrabex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dorrabex.datas.AppGlobal;

import java.io.File;

/**
 * The app's settings, in the SharedPreferences file that a save path names
 * (.../shared_prefs/settingparams.xml is the file "settingparams").
 */
public class MyUtils {

    private static SharedPreferences getSaveFile(Context context, String path) {
        String name = new File(path).getName();
        if (name.endsWith(".xml")) {
            name = name.substring(0, name.length() - 4);
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void WriteValueToSaveFile(Context context, String key, int value) {
        getSaveFile(context, AppGlobal.SAVE_PATH).edit().putInt(key, value).apply();
    }

    public static void WriteStringValueToSaveFile(Context context, String key, String value) {
        getSaveFile(context, AppGlobal.SAVE_PATH).edit().putString(key, value).apply();
    }

    /** A byte array is kept as Base64 text, since the file holds no bytes. */
    public static void WriteByteArrayToSaveFile(Context context, String key, byte[] value) {
        getSaveFile(context, AppGlobal.SAVE_PATH).edit()
                .putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).apply();
    }

    public static int ReadSaveValue(Context context, String path, String key, int defValue) {
        return getSaveFile(context, path).getInt(key, defValue);
    }

    public static String ReadSaveStringValue(Context context, String path, String key, String defValue) {
        return getSaveFile(context, path).getString(key, defValue);
    }
}
