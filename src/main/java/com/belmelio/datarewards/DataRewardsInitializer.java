/*
 * Brings up the data-rewards SDK. A single accepted init stores its arguments in static fields,
 * then runs an RxJava chain on a new thread: it checks that the backend is alive, caches the
 * advertising ID, subscribes the user, fetches and stores the remote configuration, and optionally
 * checks for an app update. Results arrive on the main thread, where success subscribes to two
 * Firebase topics, may call initKiip, marks the SDK initialized and notifies the Callback.
 * sProcessing, sInitialized and sLogoutAfterInitialization coordinate this with logout.
 * Configuration values land in preferences and are read back by the static getters with fixed
 * defaults.
 */
package com.belmelio.datarewards;

import android.app.Application;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.belmelio.datarewards.firebase.FirebaseTopics;
import com.belmelio.datarewards.model.Configuration;
import com.belmelio.datarewards.model.Status;
import com.belmelio.sdk.core.AirFoxMobileApi;
import com.belmelio.sdk.core.AirFoxMobileSdk;
import com.belmelio.sdk.core.IRestCallback;
import com.belmelio.sdk.core.IUpdateCallback;
import com.belmelio.sdk.core.util.AppUtil;
import com.belmelio.sdk.core.util.Irrelevant;
import com.belmelio.sdk.core.util.Logger;
import com.belmelio.sdk.core.util.PreferenceUtil;
import com.belmelio.sdk.core.util.Utility;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import me.lorlato.sdk.Kiip;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import galbeza.framework.utility.Preferences;

public class DataRewardsInitializer {

    /**
     * Preference keys under which processConfig and processSubscribe store server values; the
     * getters below read them back with their own defaults.
     */
    private static final String CONSUMER_SHARE = "mgen_consumer_share";
    private static final String CURRENCY = "mgen_current_currency";
    private static final String DATE_OF_BIRTH = "mgen_date_of_birthday";
    private static final String FYBER_APP_ID = "mgen_fyber_appId";
    private static final String FYBER_SECURITY_TOKEN = "mgen_fyber_token";
    private static final String GENDER = "mgen_user_gender";
    private static final String HAS_CONFIG = "mgen_has_config";
    private static final String KIIP_APP_KEY = "mgen_kiip_app_key";
    private static final String KIIP_APP_SECRET = "mgen_kiip_app_secret";
    private static final String POLLFISH_API_KEY = "mgen_pollfish_api_key";
    private static final String PRICE_PER_MB = "mgen_price_per_mb";
    private static final String SUPERSONIC_APP_KEY = "mgen_supersonic_appKey";
    private static final String SUPERSONIC_OFFERWALL_PLACEMENT_ID = "mgen_supersonic_offerwall_placementId";
    private static final String SUPERSONIC_VIDEO_PLACEMENT_ID = "mgen_supersonic_video_placementId";

    /**
     * Arguments of the last accepted init call, kept so init(boolean) and initAfterOTP can rerun
     * setup without the caller passing them again; sAllowRecharge starts true from the static
     * block until init overwrites it.
     */
    private static boolean sAllowRecharge;
    private static boolean sAppUpdate;
    private static String sAppUuid;
    private static Application sApplication;
    private static boolean sDebugBuild;
    private static String sMdn;
    private static String sPackageName;
    private static String sSimCardId;
    private static String sUserName;
    private static String sUserSecret;

    /**
     * Set only after a full chain completes with no pending logout; while true, a new init skips
     * the chain and only posts an empty notification.
     */
    private static AtomicBoolean sInitialized = new AtomicBoolean(false);
    /**
     * True while a setup chain or a logout is running; getAndSet(true) lets one caller proceed and
     * turns a concurrent init into a no-op.
     */
    private static AtomicBoolean sProcessing = new AtomicBoolean(false);
    /**
     * Records a logout requested while the chain was running, so the chain's terminal handler can
     * carry it out afterwards.
     */
    private static AtomicBoolean sLogoutAfterInitialization = new AtomicBoolean(false);
    /**
     * Limits Kiip.init to one run per login session; logout clears it.
     */
    private static AtomicBoolean sKiipInitialized = new AtomicBoolean(false);
    /**
     * Starts true and is set to false by logout; getKiipCheckin hands out this object itself.
     */
    private static AtomicBoolean sKiipCheckin = new AtomicBoolean(true);
    /**
     * True only when processConfig found every expected field; config() then skips the network
     * call.
     */
    private static AtomicBoolean sConfigRetrieved = new AtomicBoolean(false);

    static {
        sAllowRecharge = true;
    }

    /**
     * Blocking check of the backend's status endpoint, run on the chain's worker thread because
     * Ion's get() waits for the response. It succeeds only when the JSON "status" field reads
     * "true" in any letter case; a missing field defaults to "false", so an empty object, a null
     * result or any other value fails the chain with the no-data message.
     */
    private static void alive(Context context, SingleEmitter<Object> emitter) {
        boolean debugBuild = debugBuild();

        try {
            // The backend chosen depends on sDebugBuild, which init sets before building the
            // chain.
            String url = debugBuild ? "http://staging.rewards-backend.example" : "https://rewards-backend.example";
            if (Logger.debugLogging()) Logger.i("rewards_sdk", "HTTP POST to: " + url);
            final Response<JsonObject> jsonObjectResponse = Ion.with(context).load(url)
                    .setLogging("rewards_sdk", Logger.debugLogging() ? Log.DEBUG : Log.ERROR)
                    .asJsonObject().withResponse().get();

            if (jsonObjectResponse != null && jsonObjectResponse.getResult() != null) {
                final String result = Utility.getString(jsonObjectResponse.getResult(), "status", "false");
                if ("true".equalsIgnoreCase(result)) {
                    Logger.i("rewards_sdk", "Data rewards backend is alive");
                    emitter.onSuccess(Irrelevant.INSTANCE);
                } else {
                    final String errorMessage = context.getString(R.string.error_msg_no_data);
                    emitter.onError(new Exception(errorMessage));
                }

            } else {
                final String errorMessage = context.getString(R.string.error_msg_no_data);
                emitter.onError(new Exception(errorMessage));
            }
        } catch (InterruptedException e) {
            emitter.onError(e);
        } catch (ExecutionException e) {
            emitter.onError(e);
        }
    }

    @SuppressWarnings("unused")
    public static boolean allowRecharge() {
        return sAllowRecharge;
    }

    /**
     * Only logs and returns false for null; init uses it to reject a call lacking application,
     * packageName or appUuid, in which case init returns null and stores nothing.
     */
    private static  boolean checkParameter(Object object, String name) {
        if (object == null) {
            Logger.e("rewards_sdk", name + " can't be null");
            return false;
        }
        return true;
    }

    /**
     * Fetches the remote configuration through the core SDK's binder API, hence the
     * RemoteException, unless an earlier run already stored a complete one. The emitter may be
     * null for callers outside the chain; failures are then posted as a MessageEvent instead.
     */
    public static void config(Context context, SingleEmitter<Object> emitter) {
        if (sConfigRetrieved.get()) {
            if (emitter != null) emitter.onSuccess(Irrelevant.INSTANCE);
        } else {
            try {
                // The answer comes back in a callback, so the Single stays pending until
                // processConfig or onError signals the emitter.
                AirFoxMobileSdk.api().getConfigDR(DataRewardsInitializer.getAppUuid(), new IRestCallback.Stub() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.i("rewards_sdk", "configuration retrieved: " + result);
                        DataRewardsInitializer.processConfig(context, result, emitter);
                    }

                    @Override
                    public void onError(String error) {
                        Logger.w("rewards_sdk", "error retrieving configuration: " + error);
                        if (emitter != null) emitter.onError(new Exception(error));
                        else MessageEvent.postMessage(error);
                    }
                });
            } catch (RemoteException e) {
                Logger.w("rewards_sdk", "Can't load config: " + e.getMessage());
                if (emitter != null) emitter.onError(e);
                else MessageEvent.postMessage(e.getMessage());
            }
        }
    }

    @SuppressWarnings("unused")
    public static boolean debugBuild() {
        return sDebugBuild;
    }

    @SuppressWarnings("unused")
    public static boolean doAppUpdate() {
        return sAppUpdate;
    }

    public static String getAppUuid() {
        return sAppUuid;
    }

    /**
     * The 0.7 default matches the fallback processConfig stores when the server omits the consumer
     * share, so callers see the same value before and after a partial config.
     */
    public static float getConsumerShare() {
        return PreferenceUtil.getFloat(CONSUMER_SHARE, 0.7f);
    }

    @SuppressWarnings("unused")
    public static String getCurrency() {
        return PreferenceUtil.getString(CURRENCY, "");
    }

    public static String getDOB() {
        return PreferenceUtil.getString(DATE_OF_BIRTH, "");
    }

    public static String getFyberAppId() {
        return PreferenceUtil.getString(FYBER_APP_ID, "");
    }

    public static String getFyberSecurityToken() {
        return PreferenceUtil.getString(FYBER_SECURITY_TOKEN, "");
    }

    @SuppressWarnings("unused")
    public static String getGender() {
        return PreferenceUtil.getString(GENDER, "");
    }

    /**
     * Returns the shared AtomicBoolean rather than its value, so callers can read and change the
     * flag that logout resets to false.
     */
    public static AtomicBoolean getKiipCheckin() {
        return sKiipCheckin;
    }

    public static String getPollfishApiKey() {
        return PreferenceUtil.getString(POLLFISH_API_KEY, "");
    }

    /**
     * The 0.02 default matches the fallback processConfig stores when the price is missing.
     */
    public static float getPricePerMB() {
        return PreferenceUtil.getFloat(PRICE_PER_MB, 0.02f);
    }

    public static String getSupersonicAppKey() {
        return PreferenceUtil.getString(SUPERSONIC_APP_KEY, "");
    }

    public static String getSupersonicPlacementOfferwallId() {
        return PreferenceUtil.getString(SUPERSONIC_OFFERWALL_PLACEMENT_ID, "");
    }

    public static String getSupersonicPlacementVideoId() {
        return PreferenceUtil.getString(SUPERSONIC_VIDEO_PLACEMENT_ID, "");
    }

    /**
     * Reports the in-memory flag, not the HAS_CONFIG preference, so it reads false in a new
     * process until config succeeds again.
     */
    public static boolean hasConfig() {
        return sConfigRetrieved.get();
    }

    /**
     * Public entry point; delegates with quietInit false, so a repeated call while setup runs logs
     * a warning. Any call that passes the null checks gets a new DataRewardsImpl, even when it is
     * ignored because setup is already running.
     */
    @SuppressWarnings("unused")
    public static DataRewards init(Application application, String packageName, String appUUID, String username, String password,
                                   String mdn, String simCardId, boolean allowRecharge, boolean doAppUpdate,
                                   boolean debugBuild, Callback callback) {
        return init(application, packageName, appUUID, username, password, mdn, simCardId, allowRecharge, doAppUpdate,
                debugBuild, callback, false);
    }

    private static DataRewards init(final Application application, final String packageName, final String appUuid,
                                    final String userName, final String userSecret, final String mdn,
                                    final String simCardId, final boolean allowRecharge, final boolean doAppUpdate,
                                    final boolean debugBuild, final Callback callback, boolean quietInit) {
        if (checkParameter(application,"application") && checkParameter(packageName, "packageName") && checkParameter(appUuid, "appUuid")) {
            // getAndSet checks and claims in one atomic step: only the caller that flips false to
            // true starts work, and each branch that claims it sets it back to false when done.
            if (sProcessing.getAndSet(true)) {
                if (!quietInit)
                    Logger.w("rewards_sdk", "Please don't call DataRewardsInitializer.build() more than once.");
            } else {
                // Already set up: release the claim and post an empty notification so listeners
                // refresh without repeating the chain.
                if (sInitialized.get()) {
                    sProcessing.set(false);
                    NotificationEvent.postEmpty();
                } else {
                    // Stored before the chain starts because alive, subscribe, initKiip and later
                    // init(boolean) reruns read these statics.
                    sApplication = application;
                    sPackageName = packageName;
                    sAppUuid = appUuid;
                    sUserName = userName;
                    sUserSecret = userSecret;
                    sMdn = mdn;
                    sSimCardId = simCardId;
                    sAllowRecharge = allowRecharge;
                    sAppUpdate = doAppUpdate;
                    sDebugBuild = debugBuild;

                    // The core SDK and the preference store are set up before the steps are built,
                    // since misc, subscribe and config call into both.
                    AirFoxMobileSdk.initialize(application, packageName, debugBuild);
                    Preferences.initSharedPreferences(application);

                    // Single.create defers each step's work until subscription, so nothing here
                    // touches the network until the chain below is subscribed.
                    Single<Object> checkAliveStep = Single.create(new SingleOnSubscribe<Object>() {
                        @Override
                        public void subscribe(SingleEmitter<Object> emitter) throws Exception {
                            alive(application, emitter);
                        }
                    });
                    Single<Object> subscribeStep = Single.create(new SingleOnSubscribe<Object>() {
                        @Override
                        public void subscribe(SingleEmitter<Object> emitter) throws Exception {
                            DataRewardsInitializer.subscribe(application, appUuid, userName, userSecret, mdn, simCardId, emitter, debugBuild);
                        }
                    });
                    Single<Object> configStep = Single.create(new SingleOnSubscribe<Object>() {
                        @Override
                        public void subscribe(SingleEmitter<Object> emitter) throws Exception {
                            config(application, emitter);
                        }
                    });
                    Single<Object> miscStep = Single.create(new SingleOnSubscribe<Object>() {
                        @Override
                        public void subscribe(SingleEmitter<Object> emitter) throws Exception {
                            misc(application, emitter);
                        }
                    });
                    // This step cannot fail the chain, because update signals success on every
                    // outcome.
                    Single<Object> updateStep = Single.create(new SingleOnSubscribe<Object>() {
                        @Override
                        public void subscribe(SingleEmitter<Object> emitter) {
                            update(emitter);
                        }
                    });

                    // In OTP mode with no logged-in user only the liveness check runs; the
                    // user-specific steps are skipped, and the same flag later skips initKiip.
                    boolean skipSetup = AuthMode.isOtpMode() && !Preferences.isUserLoggedIn();

                    // concatArray subscribes each step only after the previous one succeeded and
                    // stops at the first error, so the listed order is the order of side effects,
                    // and a failed config means update never runs.
                    Flowable<Object> result = skipSetup
                            ? Single.concatArray(checkAliveStep)
                            : Single.concatArray(checkAliveStep, miscStep, subscribeStep, configStep, updateStep);

                    // Work starts on a fresh thread, which the blocking alive and misc steps need,
                    // and every Subscriber callback below runs on the main thread.
                    result.subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Object>() {
                                @Override
                                public void onSubscribe(Subscription s) {
                                    // Requests everything up front; each step emits a single
                                    // placeholder value, which onNext ignores.
                                    s.request(Long.MAX_VALUE);
                                }

                                @Override
                                public void onNext(Object o) {
                                }

                                @Override
                                public void onError(Throwable t) {
                                    // Released before a deferred logout so that logout's own
                                    // getAndSet sees false and performs the logout instead of
                                    // deferring it again.
                                    sProcessing.set(false);
                                    // A logout requested while the chain was running is done now.
                                    if (sLogoutAfterInitialization.getAndSet(false)) logout(application);
                                    // A server refusal from processConfig keeps its status code;
                                    // any other failure is posted with code 0.
                                    if (t instanceof StatusException) {
                                        StatusException statusException = (StatusException) t;
                                        NotificationEvent.postNotification(statusException.getCode(), statusException.getMessage());
                                    } else {
                                        NotificationEvent.postNotification(0, t.getMessage());
                                    }
                                    if (callback != null) {
                                        // A throwing callback is logged rather than propagated
                                        // back into the Rx chain.
                                        try {
                                            callback.onError(t);
                                        } catch (Throwable e) {
                                            Logger.e("rewards_sdk", e.getMessage(), e);
                                        }
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    // A logout requested during the run takes precedence:
                                    // sProcessing is cleared before logout is called, so logout
                                    // runs in full, and sInitialized stays false so a later init
                                    // repeats the chain.
                                    if (sLogoutAfterInitialization.get()) {
                                        NotificationEvent.postNotification(0, "Logged out during initialization");
                                        sProcessing.set(false);
                                        sInitialized.set(false);
                                        sLogoutAfterInitialization.set(false);
                                        logout(application);
                                    } else {
                                        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
                                        firebaseMessaging.subscribeToTopic(FirebaseTopics.primaryTopic().getName());
                                        firebaseMessaging.subscribeToTopic(FirebaseTopics.secondaryTopic().getName());

                                        // Initialize Kiip unless we are in OTP mode with no logged-in user
                                        if (!skipSetup)
                                            initKiip(application);

                                        // sInitialized is set only here, after all other side
                                        // effects, so isInitialized stays false while the chain is
                                        // running or after a failure.
                                        sProcessing.set(false);
                                        sInitialized.set(true);
                                        NotificationEvent.postEmpty();
                                        if (callback != null) {
                                            try {
                                                callback.onComplete();
                                            } catch (Throwable e) {
                                                Logger.e("rewards_sdk", e.getMessage(), e);
                                            }
                                        }
                                    }
                                }
                            });
                }
            }
            return new DataRewardsImpl();
        }
        return null;
    }

    /**
     * Reruns init with the arguments stored by the last accepted call and no callback;
     * calledFromApp is passed as quietInit, so true suppresses the duplicate-call warning. Before
     * any accepted init sApplication is null, so this logs and returns null.
     */
    public static DataRewards init(boolean calledFromApp) {
        return init(sApplication, sPackageName, sAppUuid, sUserName, sUserSecret, sMdn,
                sSimCardId, sAllowRecharge, sAppUpdate, sDebugBuild,
                null, calledFromApp);
    }

    /**
     * Clears both flags so the rerun sees neither an earlier success nor an earlier claim and goes
     * through the full chain again with the stored arguments.
     */
    public static void initAfterOTP() {
        sProcessing.set(false);
        sInitialized.set(false);
        init(false);
    }

    /**
     * Needs both values stored by processConfig; if either is empty nothing happens and the flag
     * stays unclaimed, so a later run with a complete config can still start it. getAndSet limits
     * the call to once until logout clears the flag.
     */
    private static void initKiip(Application application) {
        String kiipKey = PreferenceUtil.getString(KIIP_APP_KEY, "");
        String kiipSecret = PreferenceUtil.getString(KIIP_APP_SECRET, "");
        if (!kiipKey.isEmpty() && !kiipSecret.isEmpty() && !sKiipInitialized.getAndSet(true)) {
            Logger.i("rewards_sdk", "Initializing Kiip");
            Kiip.init(sApplication, kiipKey, kiipSecret);
        }
    }

    @SuppressWarnings("unused")
    public static boolean isInitialized() {
        return sInitialized.get();
    }

    static void logout(Context context) {
        Logger.i("rewards_sdk", "User is being logged out");
        // When setup is still running, the logout is only recorded; the setup's onComplete or
        // onError sees the flag, clears it and then calls back in here with sProcessing already
        // false.
        if (sProcessing.getAndSet(true)) {
            sLogoutAfterInitialization.set(true);
        } else {
            // Full logout: clears stored preferences, the Kiip, check-in and config flags and the
            // push state, then tells the core SDK. A RemoteException there is ignored so
            // sProcessing is still released.
            sInitialized.set(false);
            Preferences.deleteAllData();
            sKiipInitialized.set(false);
            sKiipCheckin.set(false);
            sConfigRetrieved.set(false);
            NotificationFlags.resetPushReceived();

            try {
                AirFoxMobileSdk.api().logout(DataRewardsInitializer.getAppUuid());
            } catch (RemoteException ignored) {
            }
            sProcessing.set(false);
        }
    }

    /**
     * Looks up the Google advertising ID only when none is cached and ends with success whatever
     * the lookup gave, so a Play Services or IO failure is only logged and never stops the chain.
     * The lookup blocks, which the chain's worker thread allows.
     */
    private static void misc(Context context, SingleEmitter<Object> emitter) {
        String advertisementId = Preferences.getData("keyGoogleAdvertisemtnId", "");

        if(TextUtils.isEmpty(advertisementId)) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (GooglePlayServicesNotAvailableException e) {
                Logger.e("rewards_sdk", "Can't retrieve advertisingId", e);
            } catch (GooglePlayServicesRepairableException e) {
                Logger.e("rewards_sdk", "Can't retrieve advertisingId", e);
            } catch (IOException e) {
                Logger.e("rewards_sdk", "Can't retrieve advertisingId", e);
            }
            // When the lookup failed adInfo is still null; the NullPointerException is caught,
            // nothing is cached, and the next run tries again.
            try {
                Preferences.saveData("keyGoogleAdvertisemtnId", adInfo.getId());
                Preferences.saveData("isLimitedTrackingEnabled", adInfo.isLimitAdTrackingEnabled());
            } catch (NullPointerException e) {
                Logger.e("rewards_sdk", "Can't retrieve advertisingId", e);
            }
        }

        emitter.onSuccess(Irrelevant.INSTANCE);
    }

    /**
     * Parses the response twice with Gson: first as Status to catch an explicit refusal, then as
     * Configuration. Each present field is stored on its own, while a missing one is appended to
     * missingElements and clears ok; the two floats fall back to the getters' defaults. Only when
     * every field is present does sConfigRetrieved become true and the emitter succeed.
     */
    private static void processConfig(Context context,  String responseStr, SingleEmitter<Object> emitter) {
        String errorMessage;
        if (responseStr != null) {
            boolean ok = true;
            StringBuffer missingElements = new StringBuffer();
            try{
                Status status = new Gson().fromJson(responseStr,Status.class);
                // A null or true status goes on to field parsing; only an explicit false becomes a
                // StatusException carrying the server's code and message.
                if(status != null && status.getStatus() != null && !status.getStatus()) {
                    if (emitter != null) emitter.onError(new StatusException(status.getCode(), status.getMessage()));
                    else MessageEvent.postMessage(status.getMessage());
                    return;
                }

                Configuration configuration = new Gson().fromJson(responseStr, Configuration.class);

                String userId = configuration.getUserId();
                if (userId != null) {
                    Preferences.saveData("user_id", userId);
                } else {
                    ok = false;
                    missingElements.append("UserId missing; ");
                }
                String fyberAppId = configuration.getFyberAppId();
                if (fyberAppId != null) PreferenceUtil.putString(DataRewardsInitializer.FYBER_APP_ID, fyberAppId);
                else {
                    ok = false;
                    missingElements.append("FyberAppId missing; ");
                }
                String fyberSecurityToken = configuration.getFyberSecurityToken();
                if (fyberSecurityToken != null)
                    PreferenceUtil.putString(DataRewardsInitializer.FYBER_SECURITY_TOKEN, fyberSecurityToken);
                else {
                    ok = false;
                    missingElements.append("FyberToken missing; ");
                }
                String pollfishApiKey = configuration.getPollFishApiKey();
                if (pollfishApiKey != null) PreferenceUtil.putString(DataRewardsInitializer.POLLFISH_API_KEY, pollfishApiKey);
                else {
                    ok = false;
                    missingElements.append("PollFishApiKey missing; ");
                }
                // Example: a response without the price stores 0.02 and appends "PricePerMB
                // missing; ", so even with every other field present ok ends false and the error
                // carries that text.
                Float pricePerMb = configuration.getPricePerMB();
                if (pricePerMb == null) {
                    ok = false;
                    missingElements.append("PricePerMB missing; ");
                    pricePerMb = 0.02f;
                }
                PreferenceUtil.putFloat(DataRewardsInitializer.PRICE_PER_MB, pricePerMb);
                Float consumerShare = configuration.getConsumerShare();
                if (consumerShare == null) {
                    ok = false;
                    missingElements.append("ConsumerShare missing; ");
                    consumerShare = 0.7f;
                }
                PreferenceUtil.putFloat(DataRewardsInitializer.CONSUMER_SHARE, consumerShare);
                String currency = configuration.getCurrencyDisplayName();
                if (currency != null) PreferenceUtil.putString(DataRewardsInitializer.CURRENCY, currency);
                else {
                    ok = false;
                    missingElements.append("Currency missing; ");
                }
                String kiipAppKey = configuration.getKiipAppKey();
                String kiipAppSecret = configuration.getKiipAppSecret();
                // Key and secret are stored only as a pair and rejected when empty, whereas the
                // other strings are accepted as long as they are not null.
                if (!Utility.isNullOrEmpty(kiipAppKey) && !Utility.isNullOrEmpty(kiipAppSecret)) {
                    PreferenceUtil.putString(DataRewardsInitializer.KIIP_APP_KEY, kiipAppKey);
                    PreferenceUtil.putString(DataRewardsInitializer.KIIP_APP_SECRET, kiipAppSecret);
                }
                else {
                    ok = false;
                    missingElements.append("Kiip parameter(s) missing; ");
                }
                String supersonicAppKey = configuration.getSupersonicAppKey();
                if (supersonicAppKey != null) PreferenceUtil.putString(DataRewardsInitializer.SUPERSONIC_APP_KEY, supersonicAppKey);
                else {
                    ok = false;
                    missingElements.append("SupersonicAppKey missing; ");
                }
                String supersonicVideoPlacementId = configuration.getSupersonicVideoPlacementId();
                if (supersonicVideoPlacementId != null) PreferenceUtil.putString(DataRewardsInitializer.SUPERSONIC_VIDEO_PLACEMENT_ID, supersonicVideoPlacementId);
                else {
                    ok = false;
                    missingElements.append("SupersonicVideoPlacementId missing; ");
                }
                String supersonicOfferwallPlacementId = configuration.getSupersonicOfferwallPlacementId();
                if (supersonicOfferwallPlacementId != null) PreferenceUtil.putString(DataRewardsInitializer.SUPERSONIC_OFFERWALL_PLACEMENT_ID, supersonicOfferwallPlacementId);
                else {
                    ok = false;
                    missingElements.append("SupersonicOfferwallPlacementId missing; ");
                }
                // HAS_CONFIG mirrors ok, but the partial values stored above remain and the
                // getters return them.
                PreferenceUtil.putBoolean(DataRewardsInitializer.HAS_CONFIG, ok);
                sConfigRetrieved.set(ok);

                // Success posts an empty MessageEvent, while missing fields are reported both to
                // the emitter and as a MessageEvent.
                if (ok) {
                    if (emitter != null) emitter.onSuccess(Irrelevant.INSTANCE);
                    MessageEvent.postEmpty();
                } else {
                    if (emitter != null) emitter.onError(new Exception(missingElements.toString()));
                    MessageEvent.postMessage(missingElements.toString());
                }
            } catch (JsonSyntaxException e) {
                errorMessage = context.getString(R.string.error_msg_config, missingElements.toString());
                if (emitter != null) emitter.onError(new Exception(errorMessage));
                Logger.e("rewards_sdk", "Error while loading configuration", e);
            }
        } else {
            errorMessage = context.getString(R.string.error_msg_config, "result is null");
            if (emitter != null) emitter.onError(new Exception(errorMessage));
        }
    }

    /**
     * Stores date of birth and gender from the subscription response for getDOB and getGender. A
     * null or unparsable response fails the chain with the subscription error message, so config
     * and update do not run.
     */
    private static void processSubscribe(Context context, String responseStr, SingleEmitter<Object> emitter) {
        if (responseStr != null) {
            try {
                com.belmelio.datarewards.model.Subscription subscription = new Gson()
                        .fromJson(responseStr, com.belmelio.datarewards.model.Subscription.class);
                PreferenceUtil.putString(DataRewardsInitializer.DATE_OF_BIRTH, subscription.getDateOfBirth());
                PreferenceUtil.putString(DataRewardsInitializer.GENDER, subscription.getGender());
                emitter.onSuccess(Irrelevant.INSTANCE);
            } catch (JsonSyntaxException e) {
                Logger.e("rewards_sdk", "Error while loading subscription, there might be a server side issue", e);
                String errorMessage = context.getString(R.string.error_msg_subscription) + ": " + e.getMessage();
                emitter.onError(new Exception(errorMessage));
            }
        } else {
            String errorMessage = context.getString(R.string.error_msg_subscription);
            emitter.onError(new Exception(errorMessage));
        }
    }

    /**
     * Example: latest 42, installed 41 and a non-null apkUrl ask the core SDK to install apkUrl
     * for this package; latest 41 or a null apkUrl only logs "no update needed". A RemoteException
     * is only logged, since update succeeds regardless.
     */
    private static void processUpdate(int latestAppVersion, String apkUrl) {
        int currentVersion = AppUtil.appVersionCode();
        Logger.i("rewards_sdk", "Latest remote version: " + latestAppVersion + ", installed version: " + currentVersion);
        if (latestAppVersion <= currentVersion || apkUrl == null) {
            Logger.i("rewards_sdk", " --> no update needed");
        } else {
            Logger.i("rewards_sdk", " --> updating");
            String packageName = AirFoxMobileSdk.api().context().getApplicationContext().getPackageName();
            try {
                AirFoxMobileSdk.api().install(DataRewardsInitializer.getAppUuid(), packageName, apkUrl);
            } catch (RemoteException e) {
                Logger.w("rewards_sdk", "Can't check update: " + e.getMessage());
            }
        }
    }

    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    public static void saveEvent(String subject, String description) {
        try {
            AirFoxMobileSdk.api().saveEvent(DataRewardsInitializer.getAppUuid(),"datarewards", subject, description, 0L, 0L);
        } catch (RemoteException e) {
            Logger.w("rewards_sdk", "Can't save event: datarewards, " + subject + ", " + description, e);
        }
    }

    /**
     * Chooses one of three subscribe calls. Username mode sends the stored credentials; otherwise
     * a debug build or one fixed MDN passes mdn and simCardId explicitly; any other case uses the
     * overload with only appUuid and the callback. The emitter is signalled from the callback, so
     * the chain waits for the server's answer.
     */
    private static void subscribe(Context context, String appUuid, String userName, String userSecret,
                                  String mdn, String simCardId, SingleEmitter<Object> emitter, boolean debugBuild) {
        AirFoxMobileApi.SubscriptionCallback callback = new AirFoxMobileApi.SubscriptionCallback() {
            @Override
            public void onCompleted(String result, boolean isPreloadedUUID) {
                DataRewardsInitializer.processSubscribe(context, result, emitter);
            }

            @Override
            public void onError(String error) {
                emitter.onError(new Exception(error));
            }
        };
        if (AuthMode.isUsernameMode()) {
            AirFoxMobileSdk.api().subscribe(appUuid, userName, userSecret, callback);
        } else
        if (debugBuild || "15555550100".equals(mdn)) {
            AirFoxMobileSdk.api().subscribe(appUuid, callback, null, mdn, simCardId);
        } else {
            AirFoxMobileSdk.api().subscribe(appUuid, callback);
        }
    }

    /**
     * Checks for an update only when init asked for updates or the core SDK reports debug mode;
     * otherwise it succeeds at once. Every outcome, including a callback error or a
     * RemoteException, signals success, so an update problem never fails initialization.
     */
    public static void update(SingleEmitter<Object> emitter) {
        if (!DataRewardsInitializer.doAppUpdate() && !AirFoxMobileSdk.api().debug()) {
            if (emitter != null) emitter.onSuccess(Irrelevant.INSTANCE);
        } else {
            try {
                AirFoxMobileSdk.api().checkUpdate(DataRewardsInitializer.getAppUuid(), new IUpdateCallback.Stub() {
                    @Override
                    public void latestVersion(int version, String apkUrl) {
                        DataRewardsInitializer.processUpdate(version, apkUrl);
                        if (emitter != null) emitter.onSuccess(Irrelevant.INSTANCE);
                    }

                    @Override
                    public void onError(String error) {
                        if (emitter != null) emitter.onSuccess(Irrelevant.INSTANCE);
                    }
                });
            } catch (RemoteException e) {
                Logger.w("rewards_sdk", "Can't check update: " + e.getMessage());
                if (emitter != null) emitter.onSuccess(Irrelevant.INSTANCE);
            }
        }
    }

    /**
     * Example: a stored username gives USE_USERNAME whatever mdn is; no username and no mdn give
     * FAILURE; only mdn gives USE_OTP. Both values come from the last accepted init.
     */
    static AuthMode authMode() {
        return sUserName != null ?
                AuthMode.USE_USERNAME:
                sMdn == null ? AuthMode.FAILURE : AuthMode.USE_OTP;
    }

    /**
     * Called at most once per accepted init run, on the main thread: onComplete after sInitialized
     * is set, or onError after the failure notification. It is not called when a deferred logout
     * ends the run, and exceptions thrown by either method are caught and logged.
     */
    interface Callback {
        void onComplete();
        void onError(Throwable t);
    }

    /**
     * Raised by processConfig when the server answers with status false; init's error handler
     * posts its code with the message instead of code 0.
     */
    public static class StatusException extends Exception {
        private final int code;

        StatusException(int code, String message) {
            super(message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
