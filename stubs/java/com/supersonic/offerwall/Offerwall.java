// Stand-in for the Supersonic offerwall network: ready once started with an app key, shown as a dialog.
package com.supersonic.offerwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class Offerwall {
    public interface Listener {
        void onOfferwallReady();

        void onOfferwallFailed(String error);
    }

    private static String sAppKey;
    private static String sUserId;

    public static void init(Activity activity, final String appKey, String userId, final Listener listener) {
        sAppKey = appKey;
        sUserId = userId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appKey)) {
                    listener.onOfferwallFailed("Offerwall has no app key");
                } else {
                    listener.onOfferwallReady();
                }
            }
        });
    }

    /**
     * Returns false when the offerwall was not started with an app key.
     */
    public static boolean show(Activity activity, String placementId) {
        if (TextUtils.isEmpty(sAppKey)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Offerwall " + placementId)
                .setMessage("Offers for user " + sUserId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }
}
