/*
 * Drives the core SDK's HTTP jobs against the test backend and checks both the callback answers
 * and the requests the backend recorded. The jobs covered are subscription by device or user name,
 * mediation configuration with token refresh and re-login, update checks and APK installs, event
 * batches sent on alarms, daily connectivity and data usage events, Firebase token registration,
 * and logout. The helpers wrap the common calls, read the tail of the backend's request log, list
 * the events not yet synced, and list the alarms scheduled with AlarmManager. Under Robolectric,
 * scheduled alarms do not fire on their own, so fireAlarm delivers an alarm's saved intent to
 * SyncEventsReceiver by hand.
 */
package com.belmelio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belmelio.sdk.core.event.Event;
import com.belmelio.sdk.core.event.NetworkChangeReceiver;
import com.belmelio.sdk.core.event.SyncEventsReceiver;
import com.belmelio.sdk.core.event.UserEventsDatabaseHelper;
import com.belmelio.sdk.core.security.CredentialManager;
import com.belmelio.sdk.core.util.InternetUtil;
import com.belmelio.sdk.core.util.PreferenceUtil;
import com.belmelio.sdk.core.util.network.DataUsageRecorder;
import com.belmelio.sdk.core.util.network.NetworkStatsRecorder;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.loader.AsyncHttpRequestFactory;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The core SDK's HTTP jobs through AirFoxMobileSdk.api(), answered by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkBackendJobsTest extends BackendHost {

    private JsonObject subscribe() throws Exception {
        return json("subscribe", r -> AirFoxMobileSdk.api().subscribe(APP, r));
    }

    private String config() throws Exception {
        // getConfig answers through IConfigurationCallback, so the Reply's configuration stub is
        // passed rather than the Reply itself.
        return answer("getConfig", r -> AirFoxMobileSdk.api().getConfig(APP, r.configuration));
    }

    private List<String> lastRequests(int count) {
        List<String> requests = backend.requests();
        // Returns the last count requests in order of arrival. If fewer than count were recorded,
        // subList throws.
        return requests.subList(requests.size() - count, requests.size());
    }

    private List<Event> notSynced() {
        return UserEventsDatabaseHelper.getInstance().getNotSyncedEvents(100);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** What the alarm of the given kind delivers to SyncEventsReceiver. */
    private void fireAlarm(int index) {
        // Exactly two alarms are expected. Index 0 is the one that sends the event batch, and
        // index 1 is the one that records the data usage events, as the tests below use them.
        assertTrue(alarms().size() == 2);
        // The PendingIntent keeps the intent it was created from, so handing that intent to a new
        // receiver acts as the alarm going off.
        Intent intent = shadowOf(alarms().get(index).operation).getSavedIntent();
        new SyncEventsReceiver().onReceive(app, intent);
    }

    @Test
    public void subscribeByDeviceSavesTheIssuedCredentials() throws Exception {
        JsonObject subscriber = subscribe();

        // The secret never comes back in the answer, yet credentials are saved, and the ANDROID_ID
        // set in startHost comes back as last_device_id.
        assertFalse(subscriber.has("auth_secret"));
        assertEquals("a1b2c3d4e5f60718", subscriber.get("last_device_id").getAsString());
        assertEquals(subscriber.get("customer_uuid").getAsString(), PreferenceUtil.getString("mgen_customer_uuid", null));
        // The backend issues user names that begin with user-.
        assertTrue(CredentialManager.getAuthUser().startsWith("user-"));
        assertTrue(CredentialManager.hasAuthCredentials());
    }

    @Test
    public void testSubscriptionSendsTheGivenMdnAndSim() throws Exception {
        // This overload sends an explicit MDN and SIM number, and the backend echoes them in mdn
        // and simcard_id.
        JsonObject subscriber = json("subscribeTest", r -> AirFoxMobileSdk.api().subscribe(APP, r, null, "15555550100", "89000000000000000000"));

        assertEquals("15555550100", subscriber.get("mdn").getAsString());
        assertEquals("89000000000000000000", subscriber.get("simcard_id").getAsString());
    }

    @Test
    public void mediationConfigurationOfTheSubscriber() throws Exception {
        subscribe();

        JsonObject config = com.google.gson.JsonParser.parseString(config()).getAsJsonObject();
        assertEquals(CredentialManager.getAuthUser(), config.get("auth_user").getAsString());
        // The waterfall belongs to the auth user saved by subscribe and lists 3 networks.
        assertEquals(3, config.getAsJsonArray("networks").size());
    }

    @Test
    public void userNameSubscriptionLogsInBeforeTheFirstCall() throws Exception {
        json("subscribe by user name", r -> AirFoxMobileSdk.api().subscribe(APP, "ana", "pw-1", r));

        assertTrue(config().contains("\"networks\""));
        // The configuration call authenticates first and only then fetches the waterfall for the
        // auth user; the assertion pins that order.
        assertEquals(List.of("POST /api/subscriber/authenticate", "GET /api/config/waterfall/" + APP + "/" + CredentialManager.getAuthUser()), lastRequests(2));
    }

    @Test
    public void expiredOrRefusedTokensAreRefreshedOrLoggedInAgain() throws Exception {
        json("subscribe by user name", r -> AirFoxMobileSdk.api().subscribe(APP, "ana", "pw-1", r));
        config();
        String waterfall = "GET /api/config/waterfall/" + APP + "/" + CredentialManager.getAuthUser();
        String refresh = "POST /api/subscriber/refresh-app-token";
        String login = "POST /api/subscriber/authenticate";

        // A zero TTL makes the stored token count as expired on the client side, so the SDK
        // refreshes before the call: refresh, then waterfall.
        PreferenceUtil.putLong("mgen_access_token_ttl", 0L);
        assertTrue(config().contains("\"networks\""));
        assertEquals("expired here", List.of(refresh, waterfall), lastRequests(2));

        // Here the server expires the tokens instead. The first waterfall request gets a 401, and
        // the SDK refreshes and replays it.
        backend.expireAccessTokens();
        assertTrue(config().contains("\"networks\""));
        assertEquals("401 access_token_expired", List.of(waterfall, refresh, waterfall), lastRequests(3));

        // A token the server never issued, saved with a one-hour expiry so the client sends it as
        // it is. The server answers 401 invalid, and the SDK refreshes and replays.
        JsonObject forged = new JsonObject();
        forged.addProperty("access_token", "at-forged");
        forged.addProperty("expiration_seconds", "3600");
        CredentialManager.saveAccessToken(forged);
        assertTrue(config().contains("\"networks\""));
        assertEquals("401 access_token_invalid", List.of(waterfall, refresh, waterfall), lastRequests(3));

        // With the sessions revoked, the 401 names the refresh token. The SDK therefore logs in
        // again with the stored credentials instead of refreshing.
        backend.revokeSessions();
        assertTrue(config().contains("\"networks\""));
        assertEquals("401 refresh_token_invalid", List.of(waterfall, login, waterfall), lastRequests(3));

        // With the sessions revoked and the token also expired locally, the refresh sent first is
        // refused, and the SDK falls back to a login before the waterfall.
        backend.revokeSessions();
        PreferenceUtil.putLong("mgen_access_token_ttl", 0L);
        assertTrue(config().contains("\"networks\""));
        assertEquals("refresh answers refresh_token_invalid", List.of(refresh, login, waterfall), lastRequests(3));
        System.out.println("stand-in requests: " + backend.requests());
    }

    @Test
    public void aReplayRefusedAfterARefreshEndsInAnError() throws Exception {
        json("subscribe by user name", r -> AirFoxMobileSdk.api().subscribe(APP, "ana", "pw-1", r));
        String refresh = "POST /api/subscriber/refresh-app-token";
        // A one-element array, so the action taken inside the lambda below can be swapped later.
        Runnable[] beforeReplay = {backend::revokeSessions};
        Ion.Config ion = Ion.getDefault(app).configure();
        AsyncHttpRequestFactory routed = ion.getAsyncHttpRequestFactory();
        // Wraps Ion's request factory so the current action runs just before any request that
        // follows a refresh, which is the replay.
        ion.setAsyncHttpRequestFactory((uri, method, headers) -> {
            if (lastRequests(1).contains(refresh)) beforeReplay[0].run();
            return routed.createAsyncHttpRequest(uri, method, headers);
        });
        config();
        String waterfall = "GET /api/config/waterfall/" + APP + "/" + CredentialManager.getAuthUser();

        backend.expireAccessTokens();
        // The replay after the refresh meets revoked sessions. The SDK attempts a login, yet the
        // call still ends in the 401 error.
        assertEquals("error: Configuration failed: 401", config());
        assertEquals("replay gets 401 refresh_token_invalid", List.of(refresh, waterfall, "POST /api/subscriber/authenticate"), lastRequests(3));

        // From here on, the replay meets an expired token instead. The SDK refreshes once more and
        // then gives up with the 401.
        beforeReplay[0] = backend::expireAccessTokens;
        backend.expireAccessTokens();
        assertEquals("error: Configuration failed: 401", config());
        assertEquals("replay gets 401 access_token_expired", List.of(refresh, waterfall, refresh), lastRequests(3));
    }

    @Test
    public void errorAnswersReachTheCallbackWithTheServerMessage() throws Exception {
        json("subscribe by user name", r -> AirFoxMobileSdk.api().subscribe(APP, "ana", "pw-1", r));
        // A second subscribe with the wrong password: the server's status and message reach the
        // callback after the SDK's own wording.
        assertEquals("error: failed to retrieve user subscription: CreateSubscription failed: 403/wrong secret for user ana",
                answer("subscribe with wrong secret", r -> AirFoxMobileSdk.api().subscribe(APP, "ana", "pw-2", r)));

        assertEquals("error: Update failed: 404/unknown app OTHER_APP",
                answer("checkUpdate of unknown app", r -> AirFoxMobileSdk.api().checkUpdate("OTHER_APP", r.update)));

        // The backend's data is edited in place, which changes what the next checkUpdate answers.
        JsonObject latest = backend.data().getAsJsonObject("apps").getAsJsonObject(APP).getAsJsonObject("last_version");
        latest.remove("apk_url");
        // Without apk_url, the SDK reports the version code it did get, together with a null URL.
        assertEquals("error: versionCode = 2, apkUrl = null",
                answer("checkUpdate without apk_url", r -> AirFoxMobileSdk.api().checkUpdate(APP, r.update)));
        backend.data().getAsJsonObject("apps").getAsJsonObject(APP).remove("last_version");
        assertEquals("error: failed to retrieve update information, server response might be invalid",
                answer("checkUpdate without last_version", r -> AirFoxMobileSdk.api().checkUpdate(APP, r.update)));
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        String latest = answer("checkUpdate", r -> AirFoxMobileSdk.api().checkUpdate(APP, r.update));
        // Reply builds this answer as versionCode, a space, then apkUrl, so splitting on the space
        // yields the URL.
        assertEquals("2 https://old-api.sdkhost.example/apk/datarewards-2.apk", latest);

        AirFoxMobileSdk.api().install(APP, app.getPackageName(), latest.split(" ")[1]);

        // install downloads the file and then starts the installer activity. The wait runs the
        // main looper until an activity has been started.
        assertTrue(CoreServiceHost.await(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        Intent install = shadowOf(app).getNextStartedActivity();
        System.out.println("installer started: " + install + ", stand-in requests: " + backend.requests());
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertTrue(backend.requests().contains("GET /apk/datarewards-2.apk"));
    }

    @Test
    public void missingApkStartsNoInstallerAndSetsTheRetryAlarm() throws Exception {
        String url = "https://old-api.sdkhost.example/apk/missing.apk";
        AirFoxMobileSdk.api().install(APP, app.getPackageName(), url);

        // The missing file makes the download fail, so no installer starts. Instead, one alarm is
        // set to retry through AppInstallReceiver with the same three extras.
        assertTrue(CoreServiceHost.await(() -> alarms().size() == 1, 20000));
        Intent retry = shadowOf(alarms().get(0).operation).getSavedIntent();
        System.out.println("retry alarm: " + retry + " " + retry.getExtras() + ", stand-in requests: " + backend.requests());
        assertEquals(AppInstallReceiver.class.getName(), retry.getComponent().getClassName());
        assertEquals(List.of(APP, app.getPackageName(), url), List.of(retry.getStringExtra("appUuid"),
                retry.getStringExtra("packageName"), retry.getStringExtra("downloadUrl")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void appInstallReceiverInstallsOnlyTheStillLatestVersion() throws Exception {
        Intent retry = new Intent(app, AppInstallReceiver.class).putExtra("appUuid", APP)
                .putExtra("packageName", app.getPackageName());

        // The first delivery names version 1, which is not the latest: the receiver only asks for
        // the latest version and downloads nothing. Waiting for that one request keeps the two
        // deliveries from overlapping.
        new AppInstallReceiver().onReceive(app, new Intent(retry).putExtra("downloadUrl", "https://old-api.sdkhost.example/apk/datarewards-1.apk"));
        assertTrue(CoreServiceHost.await(() -> backend.requests().size() == 1, 20000));
        new AppInstallReceiver().onReceive(app, new Intent(retry).putExtra("downloadUrl", "https://old-api.sdkhost.example/apk/datarewards-2.apk"));

        assertTrue(CoreServiceHost.await(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(app).getNextStartedActivity().getAction());
        // Both deliveries ask for the latest version, and only the version 2 APK is fetched.
        assertEquals(List.of("GET /api/config/latest-app-version/" + APP, "GET /api/config/latest-app-version/" + APP,
                "GET /apk/datarewards-2.apk"), backend.requests());
    }

    @Test
    public void savedEventsAreScheduledSentInABatchAndMarkedSynced() throws Exception {
        assertTrue(notSynced().isEmpty());
        subscribe();
        AirFoxMobileSdk.api().saveEvent(APP, "offer_click", "cpi", "offer 7", 42L, 0L);
        // Saving completes asynchronously; afterwards the event is listed as not synced and both
        // alarms are scheduled.
        assertTrue(CoreServiceHost.await(() -> notSynced().size() == 1, 20000));
        assertTrue(CoreServiceHost.await(() -> alarms().size() == 2, 20000));

        // Firing the send alarm posts the batch. The backend receives the one event with the
        // subscriber's customer_uuid, and the local row becomes synced.
        fireAlarm(0);

        assertTrue(CoreServiceHost.await(() -> backend.events().size() == 1, 20000));
        JsonObject sent = backend.events().get(0);
        System.out.println("stand-in received event: " + sent);
        assertEquals("offer_click", sent.get("event").getAsString());
        assertEquals(PreferenceUtil.getString("mgen_customer_uuid", null), sent.get("customer_uuid").getAsString());
        assertTrue(CoreServiceHost.await(() -> notSynced().isEmpty(), 20000));
    }

    @Test
    public void finishedDaysBecomeConnectivityAndDataUsageEvents() throws Exception {
        assertTrue(notSynced().isEmpty());
        // The recorders start a day back so that a full day has finished: both the network window
        // and the last data usage event are set to yesterday.
        long yesterday = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
        NetworkStatsRecorder.getInstance().initialize(yesterday, InternetUtil.Connectivity.WIFI);
        DataUsageRecorder.getInstance().startMonitoring("Subscription");
        PreferenceUtil.putLong("DataUsageRecordertimeLastEvent", yesterday);
        subscribe();

        // A connectivity change closes the finished day and records wifi with 100, as the wait
        // checks.
        new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(CoreServiceHost.await(() -> names(notSynced()).contains("connectivity_per_day wifi 100") && alarms().size() == 2, 20000));
        // Alarm 1 records the Subscription data usage events, and alarm 0 then sends everything
        // saved so far.
        fireAlarm(1);
        assertTrue(CoreServiceHost.await(() -> names(notSynced()).contains("data_usage_sent Subscription 0"), 20000));
        fireAlarm(0);

        // Seven events reach the backend in total, among them a mobile day with 0 beside the wifi
        // 100, and a received-data event.
        assertTrue(CoreServiceHost.await(() -> backend.events().size() == 7 && notSynced().isEmpty(), 20000));
        List<String> sent = backend.events().stream().map(e -> e.get("event").getAsString() + " " + e.get("type").getAsString()
                + " " + e.get("extra_int").getAsLong()).collect(Collectors.toList());
        System.out.println("stand-in received events: " + sent);
        assertTrue(sent.toString(), sent.contains("connectivity_per_day wifi 100"));
        assertTrue(sent.toString(), sent.contains("connectivity_per_day mobile 0"));
        assertTrue(sent.toString(), sent.stream().anyMatch(e -> e.startsWith("data_usage_received Subscription")));
    }

    @Test
    public void dataUsageGoesToTheDaysItsServicesWereActive() throws Exception {
        long yesterday = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
        DataUsageRecorder recorder = DataUsageRecorder.getInstance();
        PreferenceUtil.putLong("DataUsageRecordertimeLastEvent", yesterday);
        subscribe();
        recorder.startMonitoring("Download");
        recorder.startMonitoring("Upload");
        // Set again after monitoring starts, so that the last event time is still yesterday when
        // saveStats runs.
        PreferenceUtil.putLong("DataUsageRecordertimeLastEvent", yesterday);

        // Both services were monitored over the window since yesterday, so each one gets its own
        // data_usage_sent event.
        SyncEventsReceiver.saveStats();

        // The events are read only after a call through the core connection has been served.
        assertTrue(CoreServiceHost.awaitBound());
        assertEquals("idle since yesterday, then a call; two services active since yesterday",
                List.of("data_usage_sent Download 0", "data_usage_sent Upload 0"),
                names(notSynced()).stream().filter(e -> e.startsWith("data_usage_sent")).sorted().collect(Collectors.toList()));
    }

    private static List<String> names(List<Event> events) {
        // Joins name, type and extra into one string, which keeps the comparisons short.
        return events.stream().map(e -> e.getName() + " " + e.getType() + " " + e.getExtraLong()).collect(Collectors.toList());
    }

    @Test
    public void refreshedFirebaseTokenIsRegisteredThroughTheRemoteService() throws Exception {
        subscribe();

        // Starting the instance-ID service leads to the token being registered for the current
        // auth user through the remote core service. That path gets a 30-second wait.
        Robolectric.buildService(FBMInstanceIDService.class).create().startCommand(0, 1);

        String authUser = CredentialManager.getAuthUser();
        assertTrue(CoreServiceHost.await(() -> backend.fcmToken(authUser) != null, 30000));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), backend.fcmToken(authUser));
        System.out.println("stand-in registered FCM token of " + authUser + ": " + backend.fcmToken(authUser));
    }

    @Test
    public void logoutSendsTheEventsAndClearsThePreferences() throws Exception {
        assertTrue(notSynced().isEmpty());
        subscribe();
        AirFoxMobileSdk.api().saveEvent(APP, "offer_click", "cpi", "offer 7", 42L, 0L);
        assertTrue(CoreServiceHost.await(() -> notSynced().size() == 1, 20000));

        // logout sends the pending event first, then clears the customer uuid and the credentials;
        // the event that was sent still carries auth_user.
        AirFoxMobileSdk.api().logout(APP);

        assertTrue(CoreServiceHost.await(() -> backend.events().size() == 1, 20000));
        assertNull(PreferenceUtil.getString("mgen_customer_uuid", null));
        assertEquals("", CredentialManager.getAuthUser());
        assertNotNull(backend.events().get(0).get("auth_user"));

        // a call still monitored when the logout cleared its window's start ends at once
        DataUsageRecorder.getInstance().startMonitoring("Events");
        // Zero puts the window's start at the epoch. stopMonitoring must end at once rather than
        // step through every day since then. It runs on a daemon thread with a 5-second join, so
        // such a loop cannot hang the test.
        PreferenceUtil.putLong("DataUsageRecordertimeLastEvent", 0L);
        Thread stop = new Thread(() -> DataUsageRecorder.getInstance().stopMonitoring("Events"));
        stop.setDaemon(true);
        stop.start();
        stop.join(5000);
        boolean walking = stop.isAlive();
        if (walking) stop.stop();
        assertFalse("still walking the days since 1970", walking);
    }
}
