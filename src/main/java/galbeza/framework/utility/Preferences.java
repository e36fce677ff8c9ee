package galbeza.framework.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The app's own shared preferences, kept apart from the SDK's, so deleteAllData wipes only the
 * app's values.
 */
public class Preferences {

    private static final String PREFERENCES_NAME = "galbeza_framework_preferences";
    private static final String KEY_CURRENCY = "keyCurrency";
    private static final String KEY_USER_DATA = "keyUserData";

    /**
     * Null until initSharedPreferences runs, so every accessor throws NullPointerException before
     * that call.
     */
    private static SharedPreferences sharedPreferences;

    public static void initSharedPreferences(Context context) {
        // The application context is held, so this static field never keeps an activity alive.
        sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getData(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public static boolean getData(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Throws ClassCastException when the value under key was stored as another type.
     */
    public static float getData(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public static long getData(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public static void saveData(String key, String value) {
        // apply writes to disk in the background, but getData sees the new value at once.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static void saveData(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static void saveData(String key, float value) {
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    public static void saveData(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public static void deleteAllData() {
        // Clears every key in this file, the currency and the stored user data included.
        sharedPreferences.edit().clear().apply();
    }

    public static String getCurrency() {
        // An empty string means no currency has been saved yet.
        return getData(KEY_CURRENCY, "");
    }

    public static void saveCurrency(String currency) {
        saveData(KEY_CURRENCY, currency);
    }

    /**
     * A user is logged in once a successful sign-up answer is stored (SignUpModel saves it under
     * keyUserData); deleteAllData signs the user out.
     */
    public static boolean isUserLoggedIn() {
        return !TextUtils.isEmpty(getData(KEY_USER_DATA, ""));
    }
}
