/*
 * Records connectivity changes over time and hands per-day totals to SyncEventsReceiver. It does
 * this on each connectivity broadcast, and through processConnectionChange for callers outside a
 * broadcast; both paths submit the same task. The work runs on a single static thread, so updates
 * apply one at a time in the order they were submitted, off the thread that delivered the
 * broadcast.
 */
package com.belmelio.sdk.core.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmelio.sdk.core.util.InternetUtil;
import com.belmelio.sdk.core.util.Logger;
import com.belmelio.sdk.core.util.SntpClient;
import com.belmelio.sdk.core.util.network.NetworkStatsRecorder;
import com.belmelio.sdk.core.util.network.NetworkStatsSender;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * One worker thread shared by both entry points, which serializes every updateTimes and
     * processPastEvents call.
     */
    private static final ExecutorService sExecutorService = Executors.newSingleThreadExecutor();
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Connectivity is read at once on the receiving thread, so the task records the state at
        // broadcast time, even if it runs later.
        final InternetUtil.Connectivity conn = InternetUtil.getNetworkConnectivity(context);
        Logger.i("airfox", "Network connectivity: " + conn.getStatus());

        // The returned Future is discarded, so an exception thrown inside the task is held there
        // and not reported.
        sExecutorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Times come from SntpClient rather than the device clock, matching the times
                // taken elsewhere in the SDK.
                long now = SntpClient.currentTimeMillis();
                NetworkStatsRecorder.getInstance().updateTimes(conn, now);
                // Each day value and its map of times per connectivity that processPastEvents
                // reports is passed to SyncEventsReceiver.saveEvents.
                NetworkStatsRecorder.getInstance().processPastEvents(new NetworkStatsSender() {
                    @Override
                    public void sendEvents(long day, Map<InternetUtil.Connectivity, Long> timesPerDay) {
                        SyncEventsReceiver.saveEvents(day, timesPerDay);
                    }
                });
                return null;
            }
        });
    }

    /**
     * Static, so code without a broadcast can feed a connectivity it already knows into the same
     * serialized queue.
     */
    public static void processConnectionChange(final InternetUtil.Connectivity conn) {
        sExecutorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                long now = SntpClient.currentTimeMillis();
                NetworkStatsRecorder.getInstance().updateTimes(conn, now);
                NetworkStatsRecorder.getInstance().processPastEvents(new NetworkStatsSender() {
                    @Override
                    public void sendEvents(long day, Map<InternetUtil.Connectivity, Long> timesPerDay) {
                        SyncEventsReceiver.saveEvents(day, timesPerDay);
                    }
                });
                return null;
            }
        });
    }
}
