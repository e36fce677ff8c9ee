// Stand-in for the Fyber rewarded-video network: an ad is available once configured with an app id and token.
package com.fyber.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardedVideo {
    public static final String ACTION_SHOW_VIDEO = "com.fyber.video.SHOW_VIDEO";

    public interface Callback {
        void onAdAvailable(Intent intent);

        void onAdNotAvailable();
    }

    /**
     * Hands back the intent that plays the ad (its result carries "ENGAGEMENT_STATUS"), or says
     * that none is available.
     */
    public static void request(Activity activity, final String appId, final String securityToken,
                               final String userId, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(securityToken)) {
                    callback.onAdNotAvailable();
                } else {
                    callback.onAdAvailable(new Intent(ACTION_SHOW_VIDEO).putExtra("userId", userId));
                }
            }
        });
    }
}
