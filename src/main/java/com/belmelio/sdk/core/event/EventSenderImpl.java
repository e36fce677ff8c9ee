/*
 * Sends stored events as one JSON array to the batch endpoint and, on success, marks their ids as
 * synced in the local database. It needs both a stored auth user and a stored customer uuid, which
 * the subscription flow saves; otherwise it returns silently. A static flag shared by every
 * instance allows only one batch in flight. A call that arrives while another batch is pending is
 * dropped rather than queued, so its events stay unsynced.
 */
package com.belmelio.sdk.core.event;

import android.os.RemoteException;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belmelio.sdk.core.AirFoxMobileSdk;
import com.belmelio.sdk.core.endpoints.EndPoint;
import com.belmelio.sdk.core.endpoints.EndPointsConfig;
import com.belmelio.sdk.core.security.CredentialManager;
import com.belmelio.sdk.core.util.AppUtil;
import com.belmelio.sdk.core.util.Logger;
import com.belmelio.sdk.core.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventSenderImpl implements EventSender {
    /**
     * Claimed with getAndSet before posting and cleared only in onSuccess or onError.
     */
    private static final AtomicBoolean sSendInProgress = new AtomicBoolean(false);
    private final EndPoint mEndPoint;
    private final UserEventsDatabaseHelper mDatabase;

    public EventSenderImpl(EndPoint endPoint) {
        this.mEndPoint = endPoint;
        // Opens the events database using the context from the SDK's api instance, which therefore
        // has to be available at construction.
        mDatabase = new UserEventsDatabaseHelper(AirFoxMobileSdk.api().context());
    }

    @Override
    public void sendEvents(List<Event> events, String appUuid) throws RemoteException {
        final String authUser = CredentialManager.getAuthUser();
        final String customerUuid = PreferenceUtil.getString("mgen_customer_uuid", null);
        // Returns before building any JSON, so events sent before a successful subscription simply
        // stay unsynced.
        if (customerUuid == null || authUser == null) {
            return;
        }
        final String appVersion = AppUtil.appVersion();

        final JsonArray eventsJson = new JsonArray();
        // Ids are added in step with the JSON entries, and null ids are included as they are.
        final List<Long> sentEvents = new ArrayList<>();
        for (Event event: events) {
            JsonObject json = new JsonObject();
            json.addProperty("app_uuid", appUuid);
            json.addProperty("app_version", appVersion);
            json.addProperty("customer_uuid", customerUuid);
            json.addProperty("auth_user", authUser);
            json.addProperty("event", event.getName());
            json.addProperty("type", event.getType());
            json.addProperty("extra", event.getExtra());
            // A null Long is stored as JSON null, as are other null fields.
            json.addProperty("extra_int", event.getExtraLong());
            json.addProperty("conn_type", event.getConnectivity());
            json.addProperty("lat", event.getLat());
            json.addProperty("long", event.getLon());
            json.addProperty("date", event.getDate());
            eventsJson.add(json);
            sentEvents.add(event.getId());
            if (AirFoxMobileSdk.api().debug()) {
                Logger.i("airfox", "Sending event: " + event.getName() + ", " + event.getType() + ", " + event.getExtra());
            }
        }

        // An empty list sends nothing and leaves the in-progress flag untouched.
        if (eventsJson.size() > 0) {
            // The atomic getAndSet ensures that only one caller wins the flag even when calls
            // race.
            if (sSendInProgress.getAndSet(true)) {
                Logger.i("airfox", "Events are already being sent -> skipping");
            } else {
                Logger.i("airfox", String.format("%s events are being sent", eventsJson.size()));
                String ep = mEndPoint.getEndPoint(appUuid, EndPointsConfig.CallType.API_EVENT_BATCH);
                mEndPoint.postArray(appUuid, ep, eventsJson, "Events", new EndPoint.EndPointCallback() {
                    @Override
                    public void onSuccess(JsonObject result, int httpCode) throws RemoteException {
                        // Marks as synced only the ids gathered for this batch, not any events
                        // added since.
                        mDatabase.updateSynced(sentEvents);
                        Logger.i("airfox", String.format("%s events successfully sent", eventsJson.size()));
                        sSendInProgress.set(false);
                    }

                    @Override
                    public void onError(JsonObject result, int httpCode, String error) throws RemoteException {
                        Logger.e("airfox", "Failed to send events: " + error);
                        sSendInProgress.set(false);
                    }
                });
            }
        }
    }
}
