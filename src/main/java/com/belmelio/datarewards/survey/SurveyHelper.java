/*
 * Static wrapper over PollFish: initSurvey passes the configured api key, the stored user id and
 * the six listeners to PollFish.init, restartSurvey repeats that call, and showSurvey asks
 * PollFish to display the survey.
 */
package com.belmelio.datarewards.survey;

import android.app.Activity;

import com.belmelio.datarewards.DataRewardsInitializer;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.main.PollFish;

import galbeza.framework.utility.Preferences;

/**
 * Prepares a Pollfish survey for the user with the configured api key, and shows it.
 */
public class SurveyHelper {

    public static void initSurvey(Activity activity, PollfishClosedListener closed, PollfishOpenedListener opened,
                                  PollfishSurveyCompletedListener completed,
                                  PollfishSurveyNotAvailableListener notAvailable,
                                  PollfishSurveyReceivedListener received,
                                  PollfishUserNotEligibleListener notEligible) {
        // The user id comes from the "user_id" preference, and init is still called with an empty
        // string when none is stored.
        PollFish.init(activity, DataRewardsInitializer.getPollfishApiKey(), Preferences.getData("user_id", ""),
                closed, opened, completed, notAvailable, received, notEligible);
    }

    /**
     * Prepares the next survey after one was closed.
     */
    public static void restartSurvey(Activity activity, PollfishClosedListener closed, PollfishOpenedListener opened,
                                     PollfishSurveyCompletedListener completed,
                                     PollfishSurveyNotAvailableListener notAvailable,
                                     PollfishSurveyReceivedListener received,
                                     PollfishUserNotEligibleListener notEligible) {
        // Takes the same arguments as initSurvey; a restart is a fresh init with the listeners
        // passed again.
        initSurvey(activity, closed, opened, completed, notAvailable, received, notEligible);
    }

    public static void showSurvey() {
        // Takes no arguments, so it relies on an earlier initSurvey or restartSurvey call for the
        // key, the user and the listeners.
        PollFish.show();
    }
}
