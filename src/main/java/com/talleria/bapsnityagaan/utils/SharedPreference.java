package com.talleria.bapsnityagaan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's single preferences file.
 */
public class SharedPreference {

    private static final String PREF_NAME = "BapsNityaGaanPref";

    private SharedPreferences sharedPreferences;

    public SharedPreference(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores value only when the key is not there yet.
     */
    public void checkAndCreateBool(String key, boolean value) {
        if (!sharedPreferences.contains(key)) {
            putBool(key, value);
        }
    }

    /**
     * @return the stored value, false when absent
     */
    public boolean getBool(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void putBool(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * @return the stored value, null when absent
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }
}
