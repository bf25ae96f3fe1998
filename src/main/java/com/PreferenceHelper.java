package com;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. DortetecApplication calls init before
 * any screen reads them.
 */
public class PreferenceHelper {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String read(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static Boolean read(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * A value kept per sub key under one key, e.g. per device address.
     */
    public static String read(String key, String subKey, String defValue) {
        return read(key + "_" + subKey, defValue);
    }

    public static void write(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void write(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void write(String key, String subKey, String value) {
        write(key + "_" + subKey, value);
    }
}
