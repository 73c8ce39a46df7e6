/*
 * Reads and writes float and string values in the app's default SharedPreferences, which each call
 * looks up afresh through the application context.
 */
package com.zenvolio.core.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvolio.core.BaseApplication;

/**
 * The app's default preferences.
 */
public class SharedPreferencesUtils {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
    }

    public static float getFloat(String key, float defValue) {
        return getPreferences().getFloat(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void put(String key, float value) {
        // apply writes to disk in the background, but the new value is visible to the next get at
        // once.
        getPreferences().edit().putFloat(key, value).apply();
    }

    public static void put(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
