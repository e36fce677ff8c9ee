package com.belmelio.datarewards.offerwall;

import android.app.Activity;

import com.belmelio.datarewards.DataRewardsInitializer;
import com.belmelio.datarewards.R;
import com.belmelio.datarewards.video.VideoListener;
import com.supersonic.offerwall.Offerwall;

/**
 * Starts the offerwall network for the user with the app key from the configuration and shows it
 * at the configured placement; a wall that can't be shown is reported with a message.
 */
public class OfferwallHelper {
    private final Activity activity;
    private final String userId;
    /**
     * Used only to show the toast when the wall cannot be displayed.
     */
    private final VideoListener messageListener;

    public OfferwallHelper(Activity activity, String userId, final OfferwallListener listener, VideoListener messageListener) {
        this.activity = activity;
        this.userId = userId;
        this.messageListener = messageListener;
        // The network starts when the object is built. Readiness and failure go straight to
        // listener, which must not be null when the network reports back.
        Offerwall.init(activity, DataRewardsInitializer.getSupersonicAppKey(), userId, new Offerwall.Listener() {
            @Override
            public void onOfferwallReady() {
                listener.onOfferwallReady();
            }

            @Override
            public void onOfferwallFailed(String error) {
                listener.onFailure(error);
            }
        });
    }

    public String getUserId() {
        return userId;
    }

    public void showOfferwall() {
        // The placement comes from the configuration. When show reports false, the user is told to
        // try again later.
        if (!Offerwall.show(activity, DataRewardsInitializer.getSupersonicPlacementOfferwallId())) {
            messageListener.showToast(activity.getString(R.string.no_offers_found_retry_later));
        }
    }
}
