package com.belmelio.datarewards.video;

import android.content.Intent;

/**
 * Receives the intent that plays a video ad, or a message for the user when there is none.
 */
public interface VideoListener {
    void launchIntent(Intent intent);

    /**
     * Called when no video is available, with text ready to show.
     */
    void showToast(String message);
}
