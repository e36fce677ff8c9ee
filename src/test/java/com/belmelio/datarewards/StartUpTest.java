/*
 * Checks the app's start-up chain as HostedDataRewardsApp runs it against the routed backend. The
 * test waits on NotificationEvents, which the chain posts when it ends, collected by this class's
 * subscriber. Blocking SDK calls run on a single background thread while the test thread polls
 * with CoreServiceHost.await. Sign-in repeats the splash's two tasks: sign-up with the number
 * (10), then the one-time password (11). Each test covers one case: the full chain after OTP, the
 * update check, a backend that is down, an incomplete configuration, a blocked user, and logout.
 * tearDown waits for a notification before logging out, so no chain is still running when the next
 * test starts.
 */
package com.belmelio.datarewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.belmelio.backend.BackendStandIn;
import com.belmelio.datarewards.model.SignUpModel;
import com.belmelio.sdk.core.CoreServiceHost;
import com.belmelio.sdk.core.util.PreferenceUtil;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import galbeza.framework.asyncmanager.ServiceFactory;
import galbeza.framework.utility.Preferences;

/** The app's start-up as DataRewardsApp runs it against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedDataRewardsApp.class)
public class StartUpTest {

    /**
     * The number the tests sign in with and block.
     */
    private static final String MDN = "15555550100";

    private Application app;
    /**
     * The instance HostedDataRewardsApp started in its onCreate.
     */
    private BackendStandIn backend;
    /**
     * Set by the test that stops the backend, so tearDown does not stop it twice.
     */
    private boolean backendStopped;
    /**
     * Events may be added from the thread that posts them while the test thread reads the list.
     */
    private final List<NotificationEvent> notifications = new CopyOnWriteArrayList<>();
    /**
     * Holds one blocking SDK call at a time off the test thread.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @Subscribe
    public void onNotification(NotificationEvent event) {
        notifications.add(event);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend = HostedDataRewardsApp.backend;
        // Stale sticky events would otherwise be taken for a new end of the chain.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().register(this);
        // Version 1 matches the installed app, so start-up downloads no update unless a test
        // raises it.
        latestVersion().addProperty("version_code", 1);
    }

    @After
    public void tearDown() throws Exception {
        // Waits for the chain to end so logout does not race it. A notification may already be
        // collected.
        CoreServiceHost.await(() -> !notifications.isEmpty(), 20000);
        DataRewardsInitializer.logout(app);
        // Lets the SDK's queued logout work finish before the next test.
        CoreServiceHost.awaitBound();
        EventBus.getDefault().unregister(this);
        if (!backendStopped) backend.stop();
        background.shutdownNow();
    }

    private JsonObject latestVersion() {
        return backend.data().getAsJsonObject("apps").getAsJsonObject("YOUR_APP_UUID").getAsJsonObject("last_version");
    }

    private boolean awaitNotification() throws Exception {
        // The chain may take several backend calls, so the wait allows up to 30000 ms.
        return CoreServiceHost.await(() -> !notifications.isEmpty(), 30000);
    }

    /** Signs in as SplashActivity does: sign-up with the phone number, then the one-time password. */
    private void signIn() throws Exception {
        // The start-up chain must have ended before signing in. The list is then cleared so the
        // next wait sees only a later notification.
        assertTrue(awaitNotification());
        notifications.clear();
        call(10, SignUpModel.class, DataRewardsInitializer.getAppUuid(), app.getPackageName(), MDN);
        // The backend gives the OTP it issued for the number at sign-up.
        call(11, SignUpModel.class, DataRewardsInitializer.getAppUuid(), backend.otp(MDN));
    }

    private void run(SingleOnSubscribe<Object> step) throws Exception {
        // Single.create with blockingGet runs the step to completion on the background thread.
        Future<Object> result = background.submit(() -> Single.create(step).blockingGet());
        // Polls until the step is done, failing the test after 30000 ms.
        assertTrue(CoreServiceHost.await(result::isDone, 30000));
        // get() rethrows any failure from the step in the test.
        result.get();
    }

    private Object call(int taskCode, Object... params) throws Exception {
        // The task code picks the ServiceFactory service, and params are passed to its getData
        // unchanged.
        Future<Object> result = background.submit(() -> ServiceFactory.getInstance(taskCode).getData(params));
        assertTrue(CoreServiceHost.await(result::isDone, 30000));
        return result.get();
    }

    private static void print(String line) {
        System.out.println("[start-up] " + line);
    }

    @Test
    public void otpModeChecksTheBackendThenRunsTheWholeChainAfterSignIn() throws Exception {
        // With no credentials given at start-up the app runs in OTP mode.
        assertTrue(AuthMode.isOtpMode());
        assertTrue(awaitNotification());
        print("before sign-in: requests " + backend.requests() + ", initialized " + DataRewardsInitializer.isInitialized());
        assertTrue(DataRewardsInitializer.isInitialized());
        // Before sign-in the chain only checks that the backend is alive: one "GET /".
        assertEquals(List.of("GET /"), backend.requests());

        signIn();
        assertTrue(Preferences.isUserLoggedIn());
        // A wrong OTP gets a status of false and leaves the phone unverified.
        SignUpModel refused = (SignUpModel) call(11, SignUpModel.class, DataRewardsInitializer.getAppUuid(), "wrong");
        assertFalse(refused.getStatus() || refused.isPhoneVerified());
        // After sign-in the whole chain is run again.
        DataRewardsInitializer.initAfterOTP();
        assertTrue(awaitNotification());

        List<String> requests = backend.requests();
        print("after sign-in: requests " + requests);
        print("notification: code " + notifications.get(0).getCode() + ", message " + notifications.get(0).getMessage());
        print("initialized " + DataRewardsInitializer.isInitialized() + ", config " + DataRewardsInitializer.hasConfig()
                + ", currency " + DataRewardsInitializer.getCurrency() + ", price/MB " + DataRewardsInitializer.getPricePerMB()
                + ", share " + DataRewardsInitializer.getConsumerShare() + ", fyber " + DataRewardsInitializer.getFyberAppId()
                + ", pollfish " + DataRewardsInitializer.getPollfishApiKey()
                + ", supersonic " + DataRewardsInitializer.getSupersonicAppKey());
        List<String> sdkLog = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Kiip") || item.tag.equals("FirebaseMessaging")) sdkLog.add(item.msg);
        }
        print("Kiip and Firebase: " + sdkLog);
        assertTrue(DataRewardsInitializer.isInitialized());
        assertFalse(notifications.get(0).hasMessage());
        // Counting from the last alive check, the chain sends subscription, networks and
        // latest-version requests in this order.
        assertEquals(List.of("GET /", "POST /api/subscriber/subscription", "POST /v1/config/networks",
                        "GET /api/config/latest-app-version/YOUR_APP_UUID"),
                requests.subList(requests.lastIndexOf("GET /"), requests.lastIndexOf("GET /") + 4));
        assertEquals("Megabytes", DataRewardsInitializer.getCurrency());
        assertEquals("fyber-standin-app", DataRewardsInitializer.getFyberAppId());
        assertEquals("video-standin", DataRewardsInitializer.getSupersonicPlacementVideoId());
        assertEquals(0.7f, DataRewardsInitializer.getConsumerShare(), 0f);
        assertTrue(sdkLog.containsAll(List.of("subscribed to topic datarewards", "subscribed to topic datarewards_android",
                "initialized with app key kiip-standin-key and secret kiip-standin-secret")));
    }

    @Test
    public void onlyANewerVersionIsInstalled() throws Exception {
        assertTrue(awaitNotification());
        // With version_code 1 the latest version is not newer, so no APK is requested.
        run(DataRewardsInitializer::update);
        assertTrue(backend.requests().contains("GET /api/config/latest-app-version/YOUR_APP_UUID"));
        assertFalse(backend.requests().contains("GET /apk/datarewards-2.apk"));

        latestVersion().addProperty("version_code", 2);
        // Version 2 is newer, so the APK is downloaded and an install intent is started.
        run(DataRewardsInitializer::update);
        assertTrue(CoreServiceHost.await(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        assertTrue(backend.requests().contains("GET /apk/datarewards-2.apk"));
        Intent install = shadowOf(app).getNextStartedActivity();
        print("update to version 2: " + install);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
    }

    @Test
    public void backendNotAliveEndsInANotification() throws Exception {
        backend.stop();
        backendStopped = true;

        assertTrue(awaitNotification());
        print("backend down: code " + notifications.get(0).getCode() + ", message " + notifications.get(0).getMessage());
        // A backend that is down still ends the chain with a notification, this one carrying a
        // message.
        assertTrue(notifications.get(0).hasMessage());
        assertFalse(DataRewardsInitializer.isInitialized());
    }

    @Test
    public void incompleteConfigurationNamesEachMissingFieldAndKeepsTheOthers() throws Exception {
        signIn();
        JsonObject configuration = backend.data().getAsJsonObject("configuration");
        // Three fields are removed, and each is named in the notification's message.
        configuration.remove("FyberAppId");
        configuration.remove("vcPricePerMB");
        configuration.remove("KiipAppSecret");

        DataRewardsInitializer.initAfterOTP();
        assertTrue(awaitNotification());

        print("incomplete configuration: " + notifications.get(0).getMessage());
        assertEquals("FyberAppId missing; PricePerMB missing; Kiip parameter(s) missing; ", notifications.get(0).getMessage());
        // Fields still present are kept. getPricePerMB still gives 0.02 with vcPricePerMB gone.
        assertEquals("pollfish-standin-key", DataRewardsInitializer.getPollfishApiKey());
        assertEquals(0.02f, DataRewardsInitializer.getPricePerMB(), 0f);
        // Any missing field leaves the app without configuration and not initialized.
        assertFalse(DataRewardsInitializer.hasConfig());
        assertFalse(DataRewardsInitializer.isInitialized());
    }

    @Test
    public void configurationWithStatusFalseCarriesTheServerCodeAndEndsALogoutAskedMeanwhile() throws Exception {
        signIn();
        // The blocked number makes the configuration call answer with status false and code 1006.
        backend.block(MDN);

        DataRewardsInitializer.initAfterOTP();
        // Logout is asked while the chain is still running. The user ends up signed out once the
        // chain ends.
        DataRewardsInitializer.logout(app);
        assertTrue(awaitNotification());

        print("status false: code " + notifications.get(0).getCode() + ", message " + notifications.get(0).getMessage()
                + ", signed in " + Preferences.isUserLoggedIn());
        assertEquals(1006, notifications.get(0).getCode());
        assertEquals("user blocked", notifications.get(0).getMessage());
        assertFalse(Preferences.isUserLoggedIn());
    }

    @Test
    public void logoutClearsTheAppsAndTheSdksState() throws Exception {
        signIn();
        assertTrue(PreferenceUtil.hasPreference("mgen_datarewards_token"));

        DataRewards dataRewards = new DataRewardsImpl();
        // Logout through the public DataRewards interface.
        dataRewards.logout(app);

        assertFalse(DataRewardsInitializer.isInitialized());
        assertFalse(Preferences.isUserLoggedIn());
        // Logout also resets the Kiip check-in flag.
        assertFalse(DataRewardsInitializer.getKiipCheckin().get());
        // The SDK removes its token asynchronously, so the test waits up to 20000 ms.
        assertTrue(CoreServiceHost.await(() -> !PreferenceUtil.hasPreference("mgen_datarewards_token"), 20000));
    }
}
