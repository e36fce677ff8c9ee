// Stand-in for the Pollfish survey SDK's entry: one survey per init, reported on the main thread.
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;

public class PollFish {
    static final int SURVEY_PRICE = 10;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean surveyReady;
    private static PollfishOpenedListener opened;
    private static PollfishSurveyCompletedListener completed;
    private static PollfishClosedListener closed;

    /**
     * Without an api key no survey is available; without a user id the user is not eligible;
     * otherwise one survey is received.
     */
    public static void init(Activity activity, final String apiKey, final String userId,
                            PollfishClosedListener closedListener, PollfishOpenedListener openedListener,
                            PollfishSurveyCompletedListener completedListener,
                            final PollfishSurveyNotAvailableListener notAvailable,
                            final PollfishSurveyReceivedListener received,
                            final PollfishUserNotEligibleListener notEligible) {
        closed = closedListener;
        opened = openedListener;
        completed = completedListener;
        surveyReady = !TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(userId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(apiKey)) {
                    notAvailable.onPollfishSurveyNotAvailable();
                } else if (TextUtils.isEmpty(userId)) {
                    notEligible.onUserNotEligible();
                } else {
                    received.onPollfishSurveyReceived(false, SURVEY_PRICE);
                }
            }
        });
    }

    /**
     * Opens the received survey, which the user completes and closes; without one nothing opens.
     */
    public static void show() {
        if (!surveyReady) {
            return;
        }
        surveyReady = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                opened.onPollfishOpened();
                completed.onPollfishSurveyCompleted(false, SURVEY_PRICE);
                closed.onPollfishClosed();
            }
        });
    }
}
