package com.belmelio.sdk.core.util.network;

import android.net.TrafficStats;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmelio.sdk.core.util.Logger;
import com.belmelio.sdk.core.util.PreferenceUtil;
import com.belmelio.sdk.core.util.SntpClient;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Processes data usage information over time records and saves them into preferences.
 */
public class DataUsageRecorder extends Recorder {
    private static DataUsageRecorder sInstance;

    private static final Type MAP_ACTIVE = new TypeToken<Map<String, TrafficRecord>>() {
    }.getType();
    private static final Type MAP_TOTAL = new TypeToken<Map<Long, Map<String, TrafficRecord>>>() {
    }.getType();

    /**
     * Creates (or return) the DataUsageRecorder instance
     */
    public static synchronized DataUsageRecorder getInstance() {
        if (sInstance == null) {
            sInstance = new DataUsageRecorder();
        }
        return sInstance;
    }

    /**
     * Active records are always cleared on creation, since monitoring state cannot survive a new
     * instance.
     */
    private DataUsageRecorder() {
        long now = SntpClient.currentTimeMillis();
        Map<String, TrafficRecord> activeRecords = new HashMap<>();
        setActiveRecords(activeRecords);

        // A stored last-event time of 0 marks the first run ever; only then are totals reset, so
        // saved day totals survive restarts.
        if (getTimeLastEvent() == 0) {
            Map<Long, Map<String, TrafficRecord>> totalRecords = new HashMap<>();
            setTotalRecords(totalRecords);
            setTimeLastEvent(now);
        }
    }

    /**
     * Resets recorder function.
     */
    public synchronized void reset() {
        // Drops only the singleton reference; stored preferences are left as they are.
        sInstance = null;
    }

    /**
     * Starts monitoring receiver received and sent bytes for a service (total consumption).
     *
     * @param serviceTag the name of the service to start monitoring
     */
    public synchronized void startMonitoringTotal(String serviceTag) {
        startMonitoring(serviceTag, 1, true);
    }

    /**
     * Starts monitoring receiver received and sent bytes for a service (same weight as others).
     *
     * @param serviceTag the name of the service to start monitoring
     */
    public synchronized void startMonitoring(String serviceTag) {
        startMonitoring(serviceTag, 1, false);
    }

    /**
     * Starts monitoring receiver received and sent bytes for a service.
     *
     * @param serviceTag the name of the service to start monitoring
     * @param weight     relative weight among the monitored services
     */
    public synchronized void startMonitoring(String serviceTag, int weight) {
        startMonitoring(serviceTag, weight, false);
    }

    /**
     * Starts monitoring receiver received and sent bytes for a service.
     *
     * @param serviceTag   the name of the service to start monitoring
     * @param weight       relative weight among the monitored services
     * @param measureTotal {@code true} to measure total, or {@code false} to measure by percentage
     */
    private void startMonitoring(String serviceTag, int weight, boolean measureTotal) {
        Logger.i("airfox_monitor", "startMonitoring: " + serviceTag);

        Map<String, TrafficRecord> activeRecords = getActiveRecords();
        // With nothing active, no traffic since the last baseline belongs to anyone, so the
        // baseline (bytes and time) is simply reset.
        if (activeRecords.isEmpty()) {
            // update bytes
            int uid = android.os.Process.myUid();
            setLastRxBytes(TrafficStats.getUidRxBytes(uid));
            setLastTxBytes(TrafficStats.getUidTxBytes(uid));
            setTimeLastEvent(SntpClient.currentTimeMillis());
        } else {
            // Existing services receive the traffic up to now before the new one starts sharing
            // it.
            updateTotals();
        }

        // get the service tag record and increment count
        TrafficRecord record = activeRecords.get(serviceTag);
        if (record != null) {
            // A repeated start only counts up; weight and mode from the first start are kept.
            record.incCount();
        } else {
            if (measureTotal) {
                record = new TrafficRecord(serviceTag);
            } else {
                record = new TrafficRecord(serviceTag, weight);
            }
        }

        // update map and save back
        activeRecords.put(serviceTag, record);

        setActiveRecords(activeRecords);
    }

    /**
     * Stops monitoring received and sent bytes for a service.
     */
    public synchronized void stopMonitoring(String serviceTag) {
        Logger.i("airfox_monitor", "stopMonitoring: " + serviceTag);

        // Unknown tags are ignored, so unbalanced stop calls do not change totals.
        if (getActiveRecords().containsKey(serviceTag)) {
            updateTotals();

            // get latest map and service tag record
            Map<String, TrafficRecord> activeRecords = getActiveRecords();
            TrafficRecord record = activeRecords.get(serviceTag);

            // decrement count and remove the record once it reaches zero
            if (record != null && record.decCount() == 0) {
                // removing from the map
                activeRecords.remove(serviceTag);
            }

            // save back the map
            setActiveRecords(activeRecords);
        }
    }

    /**
     * Updates byte counters and pending records accordingly.
     */
    private void updateTotals() {
        int uid = android.os.Process.myUid();
        long rxBytes = TrafficStats.getUidRxBytes(uid);
        long txBytes = TrafficStats.getUidTxBytes(uid);
        // Clamped at 0 because counters can reset, e.g. after reboot, making the difference
        // negative.
        float usedRxBytes = Math.max(0, rxBytes - getLastRxBytes());
        float usedTxBytes = Math.max(0, txBytes - getLastTxBytes());

        Logger.i("airfox_monitor", "total received bytes: " + (int) rxBytes + " (+ " + (int) usedRxBytes + ")");
        Logger.i("airfox_monitor", "total sent bytes:     " + (int) txBytes + " (+ " + (int) usedTxBytes + ")");

        // Total-mode records get the full delta and take no share of the weights.
        float totalWeight = 0;
        Map<String, TrafficRecord> activeRecords = getActiveRecords();
        for (TrafficRecord record : activeRecords.values()) {
            if (!record.measureTotal()) {
                totalWeight += record.getWeight();
            }
        }

        for (TrafficRecord record : activeRecords.values()) {
            String serviceTag = record.getServiceTag();
            if (record.measureTotal()) {
                updateTotals(serviceTag, (long) usedRxBytes, (long) usedTxBytes);
            } else {
                // Share by weight, e.g. weights 1 and 3 split 1,000 bytes into 250 and 750.
                float percentage = record.getWeight() / totalWeight;
                long rxUsage = Math.round(percentage * usedRxBytes);
                long txUsage = Math.round(percentage * usedTxBytes);
                updateTotals(serviceTag, rxUsage, txUsage);
            }
        }

        setLastRxBytes(rxBytes);
        setLastTxBytes(txBytes);
        setTimeLastEvent(SntpClient.currentTimeMillis());
    }

    /**
     * Updates traffic counts for each day in which the measurement has taken place.
     */
    private void updateTotals(String serviceTag, long rxBytes, long txBytes) {
        // Spreads usage evenly over the time since the last event, by the part of it falling in
        // each day.
        long now = SntpClient.currentTimeMillis();
        long timeLastChange = getTimeLastEvent();
        // A window whose start a logout cleared while a call ran has no days to spread over (a
        // start of 0 would walk every day since 1970).
        if (timeLastChange == 0) return;
        float duration = now - timeLastChange;
        long dayNow = getStartOfDay(now);
        long dayLastChange = getStartOfDay(timeLastChange);
        for (long day = dayLastChange; day <= dayNow; day += MILLIS_PER_DAY) {
            float timePassed;
            if (day == dayLastChange) {
                // First day counts from the last event to the end of that day or now, whichever
                // comes first.
                timePassed = Math.max(0, Math.min(day + MILLIS_PER_DAY, now) - timeLastChange);
            } else if (day == dayNow) {
                long start = Math.max(timeLastChange, dayNow);
                timePassed = Math.max(0, (now - start));
            } else {
                timePassed = MILLIS_PER_DAY; // 24 Hours
            }
            // If now equals the last event time, duration is 0 and the share is NaN, which
            // Math.round turns into 0.
            float percentage = (timePassed / duration);
            long rxUsage = Math.round(percentage * rxBytes);
            long txUsage = Math.round(percentage * txBytes);
            updateTotals(day, serviceTag, rxUsage, txUsage);
        }
    }

    /**
     * Updates the DataUsageRecorder record for the day being considering.
     */
    private void updateTotals(long day, String serviceTag, long rxBytes, long txBytes) {
        Logger.i("airfox_monitor", "day " + day + ", received bytes for " + serviceTag + ": " + rxBytes);
        Logger.i("airfox_monitor", "day " + day + ", sent bytes for " + serviceTag + ":     " + txBytes);

        // read the latest saved totals
        Map<Long, Map<String, TrafficRecord>> totalRecords = getTotalRecords();

        // get the day record and place it into the map if it was created
        Map<String, TrafficRecord> recordsPerDay = totalRecords.get(day);
        if (recordsPerDay == null) {
            recordsPerDay = new HashMap<>();
            totalRecords.put(day, recordsPerDay);
        }

        // get the service tag record and place it into the map if it was created
        TrafficRecord record = recordsPerDay.get(serviceTag);
        if (record == null) {
            record = new TrafficRecord(serviceTag);
            recordsPerDay.put(serviceTag, record);
        }

        // increment bytes and save back
        record.incReceivedBytes(rxBytes).incSentBytes(txBytes);
        setTotalRecords(totalRecords);
    }

    /**
     * Process past events according to timestamp and data saved then forget them from memory.
     */
    public void processPastEvents(DataUsageSender sender) {
        processPastEvents(SntpClient.currentTimeMillis(), sender);
    }

    /**
     * Process events at a given timestamp and data then forget them from memory.
     */
    public synchronized void processPastEvents(long now, DataUsageSender sender) {
        // process records (updating totals)
        updateTotals();

        // Only completed days before today are reported; today's totals are kept to grow further.
        long today = getStartOfDay(now);

        Map<Long, Map<String, TrafficRecord>> totalRecords = getTotalRecords();
        Map<Long, Map<String, TrafficRecord>> toKeepRecords = new HashMap<>();
        for (Long day : totalRecords.keySet()) {
            // get the day record
            Map<String, TrafficRecord> records = totalRecords.get(day);
            // Reported days are dropped from storage after sending, so each day is sent once
            // unless saving fails.
            if (day < today) {
                // iterate all traffic records and pass them to the sender
                for (String serviceTag : records.keySet()) {
                    TrafficRecord record = records.get(serviceTag);
                    sender.sendEvents(day, serviceTag, record.getReceivedBytes(), record.getSentBytes());
                    Logger.i("airfox_monitor", record.getServiceTag() + ".getReceivedBytes: " + record.getReceivedBytes());
                    Logger.i("airfox_monitor", record.getServiceTag() + ".getSentBytes:     " + record.getSentBytes());
                }
            } else if (records != null) {
                toKeepRecords.put(day, records);
            }
        }
        setTotalRecords(toKeepRecords);
    }

    private void setLastRxBytes(long bytes) {
        PreferenceUtil.putLong("LastRxBytes", bytes);
    }

    private long getLastRxBytes() {
        return PreferenceUtil.getLong("LastRxBytes", 0L);
    }

    private void setLastTxBytes(long bytes) {
        PreferenceUtil.putLong("LastTxBytes", bytes);
    }

    private long getLastTxBytes() {
        return PreferenceUtil.getLong("LastTxBytes", 0L);
    }

    private void setActiveRecords(Map<String, TrafficRecord> records) {
        String json = (new Gson()).toJson(records);
        PreferenceUtil.putString("ActiveRecords", json);
    }

    private Map<String, TrafficRecord> getActiveRecords() {
        String json = PreferenceUtil.getString("ActiveRecords", "{}");
        return (new Gson()).fromJson(json, MAP_ACTIVE);
    }

    private void setTotalRecords(Map<Long, Map<String, TrafficRecord>> records) {
        String json = (new Gson()).toJson(records);
        PreferenceUtil.putString("TotalRecords", json);
    }

    private Map<Long, Map<String, TrafficRecord>> getTotalRecords() {
        String json = PreferenceUtil.getString("TotalRecords", "{}");
        return (new Gson()).fromJson(json, MAP_TOTAL);
    }
}
