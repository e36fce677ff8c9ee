/*
 * Stores user events locally and groups the unsynced ones by app for sending. saveEvent writes one
 * event and, on the first call since the class was loaded, schedules the sync and stats-save jobs.
 * sendEvents reads up to 1000 unsynced events, groups them by app UUID and calls the sender once
 * per app.
 */
package com.belmelio.sdk.core.endpoints;

import android.content.Context;
import android.os.RemoteException;

import com.belmelio.sdk.core.event.Event;
import com.belmelio.sdk.core.event.EventSender;
import com.belmelio.sdk.core.event.SyncEventsReceiver;
import com.belmelio.sdk.core.event.UserEventsDatabase;
import com.belmelio.sdk.core.event.UserEventsDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventEndPoints extends EndPoint {

    private final UserEventsDatabaseHelper mDatabase;
    /**
     * Static and set with getAndSet, so only the first saveEvent call schedules the jobs, even
     * when several threads save at once.
     */
    private static final AtomicBoolean sSyncScheduled = new AtomicBoolean(false);

    public EventEndPoints(Context context, EndPointsConfig endPoint) {
        super(endPoint);
        mDatabase = new UserEventsDatabaseHelper(context);
    }

    public void saveEvent(String appUuid, String event, String pagePath, String action, long elapsedTime, long timeOverGMT) throws RemoteException{
        UserEventsDatabase.saveEvent(appUuid, event, pagePath, action, elapsedTime, timeOverGMT);
        if (!sSyncScheduled.getAndSet(true)) {
            SyncEventsReceiver.scheduleSync();
            SyncEventsReceiver.scheduleStatsSave();
        }
    }

    public void sendEvents(EventSender sender) throws RemoteException{
        // Caps one pass at 1000 events; the rest wait for a later call.
        int maxRootEventsToSend = 1000;
        List<Event> userEvents = mDatabase.getNotSyncedEvents(maxRootEventsToSend);
        Map<String, List<Event>> eventsMap = new HashMap<>();
        for(Event event : userEvents) {
            String key = event.getAppUuid();
            List<Event> l = eventsMap.get(key);
            if(l == null) {
                l = new ArrayList<>();
                eventsMap.put(key, l);
            }
            l.add(event);
        }
        // HashMap iteration order is unspecified, so apps are sent in no fixed order. Each app's
        // list keeps the order returned by getNotSyncedEvents.
        for(String appUuid : eventsMap.keySet()) {
            List<Event> appUserEvents = eventsMap.get(appUuid);
            sender.sendEvents(appUserEvents, appUuid);
        }
    }
}
