/*
 * Wraps an Activity so it can be posted on the event bus; HomeActivity posts one for itself.
 */
package com.belmelio.datarewards;

import android.app.Activity;

public class ActivityEvent {
    public Activity activity;

    public ActivityEvent(Activity act) {
        this.activity = act;
    }
}
