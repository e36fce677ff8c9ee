package com.belmelio.datarewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.belmelio.backend.BackendStandIn;
import com.belmelio.datarewards.model.SignUpModel;
import com.belmelio.sdk.core.CoreServiceHost;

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

    private static final String MDN = "15555550100";

    private Application app;
    private BackendStandIn backend;
    private final List<NotificationEvent> notifications = new CopyOnWriteArrayList<>();
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @Subscribe
    public void onNotification(NotificationEvent event) {
        notifications.add(event);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend = HostedDataRewardsApp.backend;
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        CoreServiceHost.await(() -> !notifications.isEmpty(), 20000);
        DataRewardsInitializer.logout(app);
        EventBus.getDefault().unregister(this);
        backend.stop();
        background.shutdownNow();
    }

    private boolean awaitNotification() throws Exception {
        return CoreServiceHost.await(() -> !notifications.isEmpty(), 30000);
    }

    /** Signs in as SplashActivity does: sign-up with the phone number, then the one-time password. */
    private void signIn() throws Exception {
        assertTrue(awaitNotification());
        notifications.clear();
        call(10, SignUpModel.class, DataRewardsInitializer.getAppUuid(), app.getPackageName(), MDN);
        call(11, SignUpModel.class, DataRewardsInitializer.getAppUuid(), backend.otp(MDN));
    }

    private Object call(int taskCode, Object... params) throws Exception {
        Future<Object> result = background.submit(() -> ServiceFactory.getInstance(taskCode).getData(params));
        assertTrue(CoreServiceHost.await(result::isDone, 30000));
        return result.get();
    }

    private static void print(String line) {
        System.out.println("[start-up] " + line);
    }

    @Test
    public void otpModeChecksTheBackendThenRunsTheWholeChainAfterSignIn() throws Exception {
        assertTrue(AuthMode.isOtpMode());
        assertTrue(awaitNotification());
        print("before sign-in: requests " + backend.requests() + ", initialized " + DataRewardsInitializer.isInitialized());
        assertTrue(DataRewardsInitializer.isInitialized());
        assertEquals(List.of("GET /"), backend.requests());

        signIn();
        assertTrue(Preferences.isUserLoggerIn());
        DataRewardsInitializer.initAfterOTP();
        assertTrue(awaitNotification());

        List<String> requests = backend.requests();
        print("after sign-in: requests " + requests);
        print("notification " + notifications.get(0).getCode() + " " + notifications.get(0).getMessage());
        print("initialized " + DataRewardsInitializer.isInitialized() + ", config " + DataRewardsInitializer.hasConfig()
                + ", currency " + DataRewardsInitializer.getCurrency() + ", price/MB " + DataRewardsInitializer.getPricePerMB()
                + ", share " + DataRewardsInitializer.getConsumerShare() + ", fyber " + DataRewardsInitializer.getFyberAppId()
                + ", pollfish " + DataRewardsInitializer.getPollfishApiKey());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Kiip") || item.tag.equals("FirebaseMessaging")) print(item.tag + ": " + item.msg);
        }
        assertTrue(DataRewardsInitializer.isInitialized());
        assertFalse(notifications.get(0).hasMessage());
        assertTrue(requests.indexOf("GET /") < requests.indexOf("POST /api/subscriber/subscription"));
        assertTrue(requests.indexOf("POST /api/subscriber/subscription") < requests.indexOf("POST /v1/config/networks"));
        assertTrue(requests.contains("GET /api/config/latest-app-version/YOUR_APP_UUID"));
        assertTrue(DataRewardsInitializer.hasConfig());
        assertEquals("Megabytes", DataRewardsInitializer.getCurrency());
        assertEquals("fyber-standin-app", DataRewardsInitializer.getFyberAppId());
        assertEquals("video-standin", DataRewardsInitializer.getSupersonicPlacementVideoId());
        assertNotNull(me.lorlato.sdk.Kiip.getInstance());
    }
}
