/*
 * Static reads and writes on one private preferences file; every call looks the file up again
 * through the SDK's context, so AirFoxMobileSdk.api() must already yield one before any method
 * here runs.
 */
package com.belmelio.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmelio.sdk.core.AirFoxMobileSdk;

/**
 * The SDK's own shared preferences
 */
public class PreferenceUtil {

    private static final String PREFERENCES_NAME = "com.belmelio.sdk.core";

    private static SharedPreferences prefs() {
        return AirFoxMobileSdk.api().context().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean hasPreference(String key) {
        return prefs().contains(key);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit() writes synchronously, so the value is stored before the method returns, at the
        // cost of blocking the calling thread.
        prefs().edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public static float getFloat(String key, float defValue) {
        // Throws ClassCastException if the key holds a value of another type.
        return prefs().getFloat(key, defValue);
    }

    public static void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).commit();
    }

    /**
     * Removes only this file's keys; the app's own Preferences file is untouched.
     */
    public static void clear() {
        prefs().edit().clear().commit();
    }
}
