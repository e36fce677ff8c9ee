/*
 * Schedules two repeating alarms whose broadcasts come back to this receiver: one every two hours
 * that asks the SDK to send stored events, and a daily one that turns past days' connectivity
 * times and per-service data usage into saved events. onReceive dispatches on the intent action.
 * On the save path, the recorders call back with each past day's figures, and each figure is
 * written as one event through the SDK's saveEvent. Both schedule methods read the context from
 * AirFoxMobileSdk.api(), so the SDK must be set up before either is called.
 */
package com.belmelio.sdk.core.event;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.belmelio.sdk.core.AirFoxMobileSdk;
import com.belmelio.sdk.core.util.InternetUtil;
import com.belmelio.sdk.core.util.Logger;
import com.belmelio.sdk.core.util.SntpClient;
import com.belmelio.sdk.core.util.network.DataUsageRecorder;
import com.belmelio.sdk.core.util.network.DataUsageSender;
import com.belmelio.sdk.core.util.network.NetworkStatsRecorder;
import com.belmelio.sdk.core.util.network.NetworkStatsSender;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * This receiver is used to schedule two repeating tasks: a daily one for saving network stats
 * and a periodic one for sending events. It also incorporates NetworkStatsRecorder
 * and DataUsageRecorder.
 */
public class SyncEventsReceiver extends BroadcastReceiver {
    /**
     * The two action strings are what tells the alarms apart when they arrive in onReceive.
     */
    private static final String ACTION_SYNC_EVENTS = "com.belmelio.core.SyncEventsReceiver.SYNC_EVENTS";
    private static final String ACTION_SAVE_STATS = "com.belmelio.core.SyncEventsReceiver.SAVE_STATS";

    /**
     * 2 × 3600 × 1000 = 7,200,000 ms.
     */
    private static final int SYNC_EVENTS_INTERVAL = 2 * 3600 * 1000; // 2 hours

    public static void scheduleSync() {
        Context context = AirFoxMobileSdk.api().context();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SyncEventsReceiver.class);
        intent.setAction(ACTION_SYNC_EVENTS);
        // Request code 0 plus this action identify the sync alarm. Calling scheduleSync again
        // matches the same PendingIntent, so AlarmManager replaces the earlier alarm instead of
        // adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

        // RTC alarms do not wake the device; a firing due while asleep is delivered when the
        // device next wakes.
        am.setRepeating(AlarmManager.RTC,
                System.currentTimeMillis(), // start now
                SYNC_EVENTS_INTERVAL,
                pi
        );
    }

    public static void scheduleStatsSave() {
        Context context = AirFoxMobileSdk.api().context();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SyncEventsReceiver.class);
        intent.setAction(ACTION_SAVE_STATS);
        // Request code 1 and the save action keep this PendingIntent distinct from the sync one,
        // so the two alarms never replace each other.
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, intent, 0);

        // Uses SNTP time rather than the device clock, so the daily boundary follows network time
        // even if the local clock is off; the RTC alarm gets that moment on the device clock.
        long now = SntpClient.currentTimeMillis();
        // If getStartOfDay returns the start of the current day, then at 10:30 the result is that
        // start + 24 h + 1 min, i.e. 00:01 the next day.
        long startTime = NetworkStatsRecorder.getInstance().getStartOfDay(now) + TimeUnit.DAYS.toMillis(1) + TimeUnit.MINUTES.toMillis(1); // start at the beginning of next day + 1 minute;

        // Shifts the SNTP-based start by the device-minus-network offset; e.g. with the device
        // clock 5 s ahead, the alarm is set 5 s later on the device clock.
        am.setRepeating(AlarmManager.RTC,
                startTime + System.currentTimeMillis() - now,
                AlarmManager.INTERVAL_DAY,
                pi
        );
    }

    /**
     * Also public, so it can run outside the alarm; the recorders pick which past days to report
     * and invoke the callbacks once per day and entry.
     */
    public static void saveStats() {
        NetworkStatsRecorder.getInstance().processPastEvents(new NetworkStatsSender() {
            @Override
            public void sendEvents(long day, Map<InternetUtil.Connectivity, Long> timesPerDay) {
                SyncEventsReceiver.saveEvents(day,timesPerDay);
            }
        });
        DataUsageRecorder.getInstance().processPastEvents(new DataUsageSender() {
            @Override
            public void sendEvents(long day, String serviceTag, long rxBytes, long txBytes) {
                SyncEventsReceiver.saveEvents(day,serviceTag, rxBytes, txBytes);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_SYNC_EVENTS.equals(action)) {
            // Actions other than the two known ones are ignored.
            sendEvents();
        } else if (ACTION_SAVE_STATS.equals(action)) {
            saveStats();
        }
    }

    private void sendEvents() {
        try {
            AirFoxMobileSdk.api().sendEventsV2();
        } catch (RemoteException e) {
            Logger.w("airfox", "Can't send events", e);
        }
    }

    /**
     * calculateDailyStats turns the per-connectivity times into percentages. Each one becomes a
     * connectivity_per_day event, with the number stored as extraLong and "%" as the text extra.
     */
    public static void saveEvents(long day, Map<InternetUtil.Connectivity,Long> timesPerDay) {
        Map<InternetUtil.Connectivity, Long> totalInPercent = NetworkStatsRecorder.getInstance().calculateDailyStats(timesPerDay);

        for (InternetUtil.Connectivity conn : totalInPercent.keySet()) {
            long percentage = totalInPercent.get(conn);
            saveEventLong("connectivity_per_day", conn.getStatus(), "%", percentage, day);
            Logger.i("airfox","connectivity for "+conn.getStatus()+": "+percentage+"%");
        }
    }

    /**
     * Writes two events per service tag and day, e.g. rxBytes 1024 gives extra "1024 bytes" and
     * extraLong 1024.
     */
    public static void saveEvents(long day, String serviceTag, long rxBytes, long txBytes) {
        saveEventLong("data_usage_received", serviceTag, rxBytes+" bytes", rxBytes, day);
        saveEventLong("data_usage_sent", serviceTag, txBytes+" bytes", txBytes, day);
    }

    /**
     * The day value becomes the event timestamp. If it is 0, UserEventsDatabase.saveEvent
     * substitutes the current SNTP time.
     */
    private static void saveEventLong(String eventName, String type, String extra, long extraLong, long timestamp) {
        try {
            AirFoxMobileSdk.api().saveEvent("",eventName, type, extra, extraLong, timestamp);
        } catch (RemoteException e) {
            Logger.w("airfox", "Can't save event: " + eventName + ", " + type + ", " + extra, e);
        }
    }
}
