/*
 * Asks RewardedVideo for one ad on each load call, using the app id and security token from
 * DataRewardsInitializer and the offerwall helper's user id, and forwards the outcome to the
 * VideoListener.
 */
package com.belmelio.datarewards.video;

import android.app.Activity;
import android.content.Intent;

import com.belmelio.datarewards.DataRewardsInitializer;
import com.belmelio.datarewards.R;
import com.belmelio.datarewards.offerwall.OfferwallHelper;
import com.fyber.video.RewardedVideo;

/**
 * Requests one rewarded video for the offerwall's user with the configured video keys.
 */
public class VideoLoader {
    private final Activity activity;
    private final OfferwallHelper offerwallHelper;
    private final VideoListener listener;

    public VideoLoader(Activity activity, OfferwallHelper offerwallHelper, VideoListener listener) {
        this.activity = activity;
        this.offerwallHelper = offerwallHelper;
        this.listener = listener;
    }

    public void load() {
        // Reusing the offerwall's user id makes the video request and the offerwall name the same
        // user.
        RewardedVideo.request(activity, DataRewardsInitializer.getFyberAppId(),
                DataRewardsInitializer.getFyberSecurityToken(), offerwallHelper.getUserId(),
                new RewardedVideo.Callback() {
                    @Override
                    public void onAdAvailable(Intent intent) {
                        // The listener starts the ad intent; this class never launches it itself.
                        listener.launchIntent(intent);
                    }

                    @Override
                    public void onAdNotAvailable() {
                        // When no ad is available, the user gets a message instead of a video.
                        listener.showToast(activity.getString(R.string.no_video_available));
                    }
                });
    }
}
