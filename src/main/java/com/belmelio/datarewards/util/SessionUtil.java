/*
 * Signs the user out by wiping every stored preference, rewriting the "tokenUpdated" flag and the
 * earlier "regToken", and, given an activity, showing a toast and restarting via SplashActivity.
 */
package com.belmelio.datarewards.util;

import android.app.Activity;
import android.widget.Toast;

import com.belmelio.datarewards.R;
import com.belmelio.datarewards.activity.SplashActivity;

import galbeza.framework.utility.Preferences;

/**
 * Utility class that does all user session related actions.
 */
public abstract class SessionUtil {
    public static void signOut(Activity context) {
        // Read before deleteAllData, otherwise the value would be gone.
        String regToken = Preferences.getData("regToken", "");
        Preferences.deleteAllData();
        Preferences.saveData("tokenUpdated", true);
        // Keep the registration token across sign-out
        Preferences.saveData("regToken", regToken);
        if (context != null) {
            try {
                Toast.makeText(context, R.string.error_msg_user_signed_out, Toast.LENGTH_SHORT).show();
                SplashActivity.restart(context, null);
            } catch (Exception ignored) {
            }
        }
    }
}
