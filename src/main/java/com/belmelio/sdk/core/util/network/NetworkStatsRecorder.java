/*
 * Tracks how long the device spends in each connectivity state on each day, and keeps everything
 * in preferences so the totals survive process restarts. getInstance creates one shared recorder.
 * On first run it seeds an empty day map, the current time and the current connectivity. Each
 * connectivity change should go through updateTimes, which credits the elapsed time to the
 * previous state and splits it at day boundaries. processPastEvents later hands finished days to a
 * NetworkStatsSender, and calculateDailyStats turns one day's milliseconds into percentages.
 */
package com.belmelio.sdk.core.util.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmelio.sdk.core.AirFoxMobileSdk;
import com.belmelio.sdk.core.util.InternetUtil;
import com.belmelio.sdk.core.util.InternetUtil.Connectivity;
import com.belmelio.sdk.core.util.Logger;
import com.belmelio.sdk.core.util.PreferenceUtil;
import com.belmelio.sdk.core.util.SntpClient;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class NetworkStatsRecorder extends Recorder {
    private static NetworkStatsRecorder sInstance;
    /**
     * Gson needs this token to rebuild the generic nested map with Long and Connectivity keys,
     * because the generic type is erased at runtime.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<Long, Map<Connectivity, Long>> >(){}.getType();


    public static synchronized NetworkStatsRecorder getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkStatsRecorder();
        }
        return sInstance;
    }


    /**
     * A stored last-event time of 0 means nothing has been recorded yet, so seeding happens only
     * once and later instances reuse the persisted state. If no context is available, no
     * connectivity is stored, and getConnectivityLastChange then falls back to OFFLINE.
     */
    private NetworkStatsRecorder() {
        long now = SntpClient.currentTimeMillis();
        if (getTimeLastEvent() == 0) {
            Map<Long, Map<Connectivity, Long>> totalTime = new HashMap<>();

            setTotalTime(totalTime);
            setTimeLastEvent(now);

            Context context = AirFoxMobileSdk.api().context();
            if (context != null) {
                Connectivity conn = InternetUtil.getNetworkConnectivity(context);
                setConnectivityLastChange(conn);
            }
        }
    }

    /**
     * Only drops the cached instance; the persisted preferences remain, so the next getInstance
     * finds a non-zero time and skips seeding.
     */
    public synchronized void reset() {
        sInstance = null;
    }


    /**
     * Unlike the constructor, this always discards the stored totals and restarts tracking from
     * the given time and state.
     */
    public void initialize(long now, Connectivity conn) {
        Map<Long, Map<Connectivity, Long>> totalTime = new HashMap<>();

        setTotalTime(totalTime);
        setTimeLastEvent(now);

        setConnectivityLastChange(conn);
    }


    /**
     * The elapsed time belongs to the connectivity that was active since the last event, not to
     * conn; conn only becomes the state for the next interval. Example: last event at day D plus
     * 22h, now at D plus 1 day plus 3h, so D gets 24h minus 22h, which is 2h, and D plus 1 gets
     * 3h, both for the old state.
     */
    public Map<Long, Map<Connectivity, Long>> updateTimes(Connectivity conn, long now) {
        long timeLastChange = getTimeLastEvent();
        long dayLastChange = getStartOfDay(timeLastChange);
        long dayNow = getStartOfDay(now);

        Connectivity connectivityLastChange = getConnectivityLastChange();

        // Days strictly between the two ends are credited a full MILLIS_PER_DAY. When both times
        // fall on the same day, the first branch handles it, because the min clamps the end to
        // now.
        for (long day = dayLastChange; day <= dayNow; day += MILLIS_PER_DAY){
            long timePassed = 0;
            if (day == dayLastChange) {
                timePassed = Math.max(0, Math.min(dayLastChange + MILLIS_PER_DAY, now) - timeLastChange);
            }
            else if (day == dayNow) {
                long start = Math.max(timeLastChange, dayNow);
                timePassed = Math.max(0, now - start);
            }
            else {
                timePassed = MILLIS_PER_DAY;
            }

            addTime(connectivityLastChange, day, timePassed);
        }

        Map<Long, Map<Connectivity, Long>> totalTime = getTotalTime();

        for (Long day: totalTime.keySet()) {
            Map<Connectivity, Long> t = totalTime.get(day);
            for (Connectivity c: t.keySet()) {
                Long time = t.get(c);
                Logger.i("airfox_monitor", "Connectivity day " + day + "/" + c.getStatus() + ": " + time);
            }
        }

        // Must come after the crediting, so that the next call measures from this moment and with
        // this state.
        setTimeLastEvent(now);
        setConnectivityLastChange(conn);

        return totalTime;
    }


    /**
     * A new day entry is seeded with zero for every Connectivity value, so the unboxing lookup
     * below always finds a number. Each call reads and rewrites the whole stored JSON.
     */
    private void addTime(Connectivity conn, long day, long timePassed) {
        Map<Long, Map<Connectivity, Long>> totalTime = getTotalTime();

        Map<Connectivity, Long> timesPerDay = totalTime.get(day);
        if (timesPerDay == null) {
            timesPerDay = new HashMap<>();
            for (Connectivity connectivity: Connectivity.values()) {
                timesPerDay.put(connectivity, 0L);
            }
            totalTime.put(day, timesPerDay);
        }

        long totalTime4Conn = timesPerDay.get(conn);

        timesPerDay.put(conn, totalTime4Conn + timePassed);

        setTotalTime(totalTime);
    }


    public Map<Long, Map<Connectivity, Long>> processPastEvents(NetworkStatsSender sender) {
        return processPastEvents(SntpClient.currentTimeMillis(), sender);
    }


    /**
     * Days whose start is before today's start are complete. Their entry is set to null, and any
     * totals are passed to the sender. Today's entry is left in place.
     */
    public Map<Long, Map<Connectivity, Long>> processPastEvents(long now, NetworkStatsSender sender) {
        long today = getStartOfDay(now);

        Map<Long, Map<Connectivity, Long>> totalTime = getTotalTime();
        for (Long day: totalTime.keySet()) {
            if (day < today) {
                Map<Connectivity, Long> timesPerDay = totalTime.get(day);
                totalTime.put(day, null);

                if (timesPerDay != null && sender != null) {
                    sender.sendEvents(day, timesPerDay);
                }
            }
        }

        setTotalTime(totalTime);

        return totalTime;
    }





    /**
     * Example: WIFI 3h and MOBILE 1h give a 4h total, so WIFI becomes round(3 × 25) = 75 and
     * MOBILE becomes 25.
     */
    public Map<Connectivity, Long> calculateDailyStats(Map<Connectivity, Long> timesPerDay) {
        long totalTime = 0;
        for (Connectivity conn: timesPerDay.keySet()) {
           totalTime += timesPerDay.get(conn);
        }

        Map<Connectivity, Long> totalInPercent = new HashMap<>();
        for (Connectivity conn: timesPerDay.keySet()) {
            long percentage = Math.round(timesPerDay.get(conn) * (100.0f / totalTime));
            totalInPercent.put(conn, percentage);
        }

        return totalInPercent;
    }



    /**
     * Stored by enum name, so that valueOf can restore it.
     */
    private void setConnectivityLastChange(Connectivity conn) {
        PreferenceUtil.putString("ConnectivityLastChange", conn.name());
    }



    private Connectivity getConnectivityLastChange(){
        String connName = PreferenceUtil.getString("ConnectivityLastChange", Connectivity.OFFLINE.name());

        return Connectivity.valueOf(connName);
    }


    /**
     * The whole map is stored as JSON in one preference. Every read returns a fresh copy, so
     * changes take effect only after they are written back here.
     */
    private void setTotalTime(Map<Long, Map<Connectivity, Long>> totalTime) {
        String json = new Gson().toJson(totalTime);
        PreferenceUtil.putString("TotalTime", json);
    }

    private Map<Long, Map<Connectivity, Long>> getTotalTime() {
        String value = PreferenceUtil.getString("TotalTime", "");

        return new Gson().fromJson(value, MAP_TYPE);
    }


}
