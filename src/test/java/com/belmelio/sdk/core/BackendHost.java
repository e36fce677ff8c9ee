package com.belmelio.sdk.core;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.belmelio.backend.BackendStandIn;
import com.belmelio.sdk.core.endpoints.EndPoint;
import com.belmelio.sdk.core.endpoints.EventEndPoints;
import com.belmelio.sdk.core.event.EventSenderImpl;
import com.belmelio.sdk.core.event.UserEventsDatabaseHelper;
import com.belmelio.sdk.core.util.ReentrantExecutorService;
import com.belmelio.sdk.core.util.network.DataUsageRecorder;
import com.belmelio.sdk.core.util.network.NetworkStatsRecorder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * The host of the SDK's caller for tests against the backend stand-in: each test is a fresh app
 * process on a device with an ANDROID_ID, with the stand-in started and routed, the SDK initialized
 * and its core services bound.
 */
public abstract class BackendHost {

    /**
     * The key the backend's data holds this app under in "apps".
     */
    static final String APP = "YOUR_APP_UUID";

    protected Application app;
    protected BackendStandIn backend;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics are cleared before anything starts, so this test's SDK builds its singletons
        // anew.
        freshProcess();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        backend = BackendStandIn.start();
        backend.route(app);
        // Routing comes before initialize, so nothing the SDK sends goes anywhere else.
        AirFoxMobileSdk.initialize(app, app.getPackageName(), false);
        CoreServiceHost.bind(app);
    }

    /** Lets the SDK's queued HTTP calls finish first: Robolectric drops the main looper's messages after a test. */
    @After
    public void stopHost() throws Exception {
        // A marker queued on the SDK's executor behind its pending calls; waiting for it lets them
        // run before the backend stops.
        CountDownLatch done = new CountDownLatch(1);
        ((ReentrantExecutorService) field(EndPoint.class, "sExecutor").get(null)).submit(done::countDown);
        // Waits at most 20 s; the backend is stopped even on timeout.
        CoreServiceHost.await(() -> done.getCount() == 0, 20000);
        backend.stop();
    }

    /** Robolectric keeps static fields from test to test; a new process starts without the SDK's. */
    private static void freshProcess() throws Exception {
        field(CoreConnectionLocal.class, "sInstance").set(null, null);
        field(CoreConnectionRemote.class, "sInstance").set(null, null);
        field(AirFoxMobileCoreBinder.class, "sUseAuthentication").set(null, false);
        ((AtomicBoolean) field(EventEndPoints.class, "sSyncScheduled").get(null)).set(false);
        ((AtomicBoolean) field(EventSenderImpl.class, "sSendInProgress").get(null)).set(false);
        field(DataUsageRecorder.class, "sInstance").set(null, null);
        field(NetworkStatsRecorder.class, "sInstance").set(null, null);
        field(UserEventsDatabaseHelper.class, "sInstance").set(null, null);
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
    }

    /**
     * A renamed private field fails here with NoSuchFieldException, at setup.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    interface Call {
        void run(Reply reply) throws RemoteException;
    }

    /** Runs an SDK call and waits (main looper running) for its callback; prints the answer. */
    static String answer(String name, Call call) throws Exception {
        Reply reply = new Reply();
        call.run(reply);
        // Fails, naming the call, when no callback comes within 20 s.
        assertTrue(name + " got no answer", CoreServiceHost.await(reply.answer::isDone, 20000));
        String answer = reply.answer.get();
        System.out.println("stand-in answer, " + name + ": " + answer);
        return answer;
    }

    static JsonObject json(String name, Call call) throws Exception {
        return JsonParser.parseString(answer(name, call)).getAsJsonObject();
    }

    /** Every callback of the SDK: the answer is the result's text, or "error: " and the message. */
    static class Reply extends IRestCallback.Stub implements AirFoxMobileApi.SubscriptionCallback {
        /**
         * Only the first callback counts; CompletableFuture ignores any later completion.
         */
        final CompletableFuture<String> answer = new CompletableFuture<>();

        /**
         * Configuration and update calls take these nested callbacks, which feed the same answer.
         */
        final IConfigurationCallback configuration = new IConfigurationCallback.Stub() {
            @Override public void onSuccess(String configuration) { answer.complete(configuration); }
            @Override public void onError(String error) { Reply.this.onError(error); }
        };

        final IUpdateCallback update = new IUpdateCallback.Stub() {
            @Override public void latestVersion(int versionCode, String apkUrl) { answer.complete(versionCode + " " + apkUrl); }
            @Override public void onError(String error) { Reply.this.onError(error); }
        };

        @Override public void onSuccess(String result) { answer.complete(result); }
        @Override public void onCompleted(String result, boolean isNewSubscriber) { answer.complete(result); }
        /**
         * Errors complete normally, with a prefix, so callers assert on the text instead of
         * catching.
         */
        @Override public void onError(String error) { answer.complete("error: " + error); }
    }
}
