/*
 * Base for recorders that keep their last event time in preferences and bucket times into days.
 * The preference key carries the subclass's simple name, so each subclass keeps its own timestamp.
 * A stored value of 0 means no event has been recorded.
 */
package com.belmelio.sdk.core.util.network;

import com.belmelio.sdk.core.util.PreferenceUtil;
import com.belmelio.sdk.core.util.SntpClient;

abstract class Recorder {
    public static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
    public static final long MILLIS_PER_MINUTE = 60 * 1000;

    public Recorder() {
        SntpClient.initialize();
    }


    protected void setTimeLastEvent(Long timeMillis) {
        PreferenceUtil.putLong(getClass().getSimpleName() + "timeLastEvent", timeMillis);
    }


    protected Long getTimeLastEvent() {
        return PreferenceUtil.getLong(getClass().getSimpleName() + "timeLastEvent", 0L);
    }


    /**
     * Day boundaries fall at UTC midnight of the epoch millis: for example, 1.5 days in millis
     * maps to exactly 1 day.
     */
    public long getStartOfDay(long timeMillis) {
        return timeMillis - (timeMillis % MILLIS_PER_DAY);
    }
}
