/*
 * Serves every SDK request behind the IAirFoxMobileCore binder interface by making sure the app's
 * endpoint URLs are built and then forwarding to one of several endpoint objects. URLs live in a
 * map keyed by app uuid, then by call type name. Each endpoint object receives this binder as its
 * EndPointsConfig, which exposes those URLs through getEndPoint, getFirstEndPoint and hasEndPoint.
 * Most request methods call initEndPoints(appUuid) before delegating, so the app's entry exists
 * before the endpoint object runs. Subscription calls also set a static flag recording whether
 * username authentication is in use.
 */
package com.belmelio.sdk.core;

import android.content.Context;
import android.os.RemoteException;

import com.belmelio.sdk.core.endpoints.ConfigEndPoint;
import com.belmelio.sdk.core.endpoints.DatarewardsEndPoints;
import com.belmelio.sdk.core.endpoints.EndPointsConfig;
import com.belmelio.sdk.core.endpoints.EventEndPoints;
import com.belmelio.sdk.core.endpoints.RegisterFCMTokenEndPoint;
import com.belmelio.sdk.core.endpoints.SubscriptionEndPoint;
import com.belmelio.sdk.core.endpoints.SubscriptionWithUserName;
import com.belmelio.sdk.core.endpoints.UpdateEndPoint;
import com.belmelio.sdk.core.event.EventSenderImpl;
import com.belmelio.sdk.core.event.SyncEventsReceiver;
import com.belmelio.sdk.core.util.Logger;
import com.belmelio.sdk.core.util.PreferenceUtil;
import com.belmelio.sdk.core.util.network.DataUsageRecorder;
import com.belmelio.sdk.core.util.network.NetworkStatsRecorder;

import java.util.HashMap;
import java.util.Map;

public class AirFoxMobileCoreBinder extends IAirFoxMobileCore.Stub implements EndPointsConfig {
    /**
     * The outer key is the app uuid; the inner map goes from CallType.name() to the full URL.
     * initEndPoints adds entries, and nothing in this class removes them, logout included.
     */
    private Map<String, Map<String, String>> mEndPoints = new HashMap<>();
    private final SubscriptionEndPoint mSubscriptionEndPoint;
    private final SubscriptionWithUserName mSubscriptionWithUserName;
    private final ConfigEndPoint mConfigEndPoint;
    private final UpdateEndPoint mUpdateEndPoint;
    private final EventEndPoints mEventEndPoints;
    private final RegisterFCMTokenEndPoint mRegisterFCMTokenEndPoint;
    private final DatarewardsEndPoints mDatarewardsEndPoints;


    /**
     * The field is static, so every binder instance in the process shares it, and the most recent
     * subscription call decides its value: subscribe and subscribeTest set it false, and
     * subscribeWithUsername sets it true.
     */
    private static boolean sUseAuthentication = false;

    public static boolean useAuthentication() {
        return sUseAuthentication;
    }

    /**
     * The constructor is package-private and is called from the two services' onCreate. Each
     * endpoint object gets this binder as its EndPointsConfig, and only EventEndPoints also
     * receives the Context.
     */
    AirFoxMobileCoreBinder(Context context) {
        mSubscriptionEndPoint = new SubscriptionEndPoint(this);
        mSubscriptionWithUserName = new SubscriptionWithUserName(this);
        mConfigEndPoint = new ConfigEndPoint(this);
        mUpdateEndPoint = new UpdateEndPoint(this);
        mEventEndPoints = new EventEndPoints(context, this);
        mRegisterFCMTokenEndPoint = new RegisterFCMTokenEndPoint(this);
        mDatarewardsEndPoints = new DatarewardsEndPoints(this);
    }

    /**
     * Builds each URL by plain concatenation of a host and a BuildConfig path: host H plus
     * "/api/event/batch" gives "H/api/event/batch". Paths holding %s placeholders, such as
     * API_UPDATE, are stored unformatted. The first eight call types use the mgen host and the
     * rest use the datarewards host. Every call rewrites all entries, so this form replaces
     * whatever URLs were stored for the app before.
     */
    private void initEndPoints(String appUuid, String apiUrlMgen, String apiUrlDatarewards) {
        Map<String, String> endPoints = mEndPoints.get(appUuid);
        // The first call for an app uuid creates its inner map; later calls reuse that map and
        // overwrite its values.
        if (endPoints == null) {
            endPoints = new HashMap<>();
            mEndPoints.put(appUuid, endPoints);
        }
        endPoints.put(CallType.API_SUBSCRIPTION.name(), apiUrlMgen + BuildConfig.API_SUBSCRIPTION);
        endPoints.put(CallType.API_UPDATE.name(), apiUrlMgen + BuildConfig.API_UPDATE);
        endPoints.put(CallType.API_CONFIG.name(), apiUrlMgen + BuildConfig.API_CONFIG);
        endPoints.put(CallType.API_EVENT_BATCH.name(), apiUrlMgen + BuildConfig.API_EVENT_BATCH);
        endPoints.put(CallType.API_REGISTER_FCMTOKEN.name(), apiUrlMgen + BuildConfig.API_REGISTER_FCMTOKEN );
        endPoints.put(CallType.API_CREATE_SUBSCRIBER.name(), apiUrlMgen + BuildConfig.API_CREATE_SUBSCRIBER);
        endPoints.put(CallType.API_AUTHENTICATE.name(), apiUrlMgen + BuildConfig.API_AUTHENTICATE);
        endPoints.put(CallType.API_REFRESH_TOKEN.name(), apiUrlMgen + BuildConfig.API_REFRESH_TOKEN);

        endPoints.put(CallType.API_DR_SIGNUP.name(), apiUrlDatarewards + BuildConfig.API_DR_SIGNUP );
        endPoints.put(CallType.API_DR_CONFIG.name(), apiUrlDatarewards + BuildConfig.API_DR_CONFIG );
        endPoints.put(CallType.API_DR_CONFIRM_OTP.name(), apiUrlDatarewards + BuildConfig.API_DR_CONFIRM_OTP );
        endPoints.put(CallType.API_DR_EXCHANGE_TOKEN.name(), apiUrlDatarewards + BuildConfig.API_DR_EXCHANGE_TOKEN );
        endPoints.put(CallType.API_DR_GET_OFFERS.name(), apiUrlDatarewards + BuildConfig.API_DR_GET_OFFERS );
        endPoints.put(CallType.API_DR_TRANSACTIONS.name(), apiUrlDatarewards + BuildConfig.API_DR_TRANSACTIONS );
        endPoints.put(CallType.API_DR_RECHARGE.name(), apiUrlDatarewards + BuildConfig.API_DR_RECHARGE );
        endPoints.put(CallType.API_DR_REGISTER_FCMTOKEN.name(), apiUrlDatarewards + BuildConfig.API_DR_REGISTER_FCMTOKEN );
        endPoints.put(CallType.API_DR_GETBALANCE.name(), apiUrlDatarewards + BuildConfig.API_DR_GETBALANCE );
        endPoints.put(CallType.API_DR_REGISTER_CLICK.name(), apiUrlDatarewards + BuildConfig.API_DR_REGISTER_CLICK );
        endPoints.put(CallType.API_DR_REDEEMED.name(), apiUrlDatarewards + BuildConfig.API_DR_REDEEMED );
    }

    /**
     * Fills the map only for an app uuid not yet present. URLs set earlier by subscribeTest with a
     * custom host are therefore kept, not reset to the defaults.
     */
    private void initEndPoints(String appUuid) {
        if (!hasEndPoint(appUuid)) {
            // debug() selects the staging hosts for both APIs; otherwise the production hosts from
            // BuildConfig are used.
            String host =  AirFoxMobileSdk.api().debug() ? BuildConfig.API_URL_STAGING : BuildConfig.API_URL;
            String hostDatarewards =  AirFoxMobileSdk.api().debug() ? BuildConfig.API_DATAREWARDS_URL_STAGING : BuildConfig.API_DATAREWARDS_URL;
            initEndPoints(appUuid, host, hostDatarewards);
        }
    }

    @Override
    public boolean hasEndPoint(String appUuid) {
        // Becomes true once either initEndPoints form has run for this app uuid; it does not check
        // individual call types.
        return mEndPoints.get(appUuid) != null;
    }

    @Override
    public String getEndPoint(String appUuid, CallType callType) {
        Map<String, String> endPoints = mEndPoints.get(appUuid);
        // Returns null when the app uuid has no map yet or the call type was never stored for it.
        return endPoints != null ? endPoints.get(callType.name()) : null;
    }

    @Override
    public String getFirstEndPoint(CallType callType) {
        // HashMap iteration order is unspecified, so when several app uuids are registered the URL
        // may come from any of them. It returns null only when no stored map holds this call type.
        for (Map<String, String> endPoints : mEndPoints.values()) {
            String result = endPoints.get(callType.name());
            if(result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public void logout(String appUuid) throws RemoteException {
        // Stats are saved and events sent first, and only then are the usage recorders reset and
        // preferences cleared, so recorded data goes out before it is wiped. The endpoint map and
        // the authentication flag are left as they are.
        SyncEventsReceiver.saveStats();
        sendEventsV2(); //send all events while user is still logged
        DataUsageRecorder.getInstance().reset();
        NetworkStatsRecorder.getInstance().reset();
        PreferenceUtil.clear();
    }

    @Override
    public void subscribe(String appUuid, ISubscriptionCallback callback) throws RemoteException {
        initEndPoints(appUuid);
        // A plain subscription clears the static authentication flag.
        sUseAuthentication = false;
        mSubscriptionEndPoint.createSubscriber(appUuid, callback);
    }

    /**
     * Test subscription against a custom API URL; release builds reject it unless the test app or number is used
     */
    @Override
    public void subscribeTest(String appUuid, ISubscriptionCallback callback, String apiUrlMgen, String mdn, String simSerial) throws RemoteException {
        // The guard passes in debug builds, or when the app uuid or the mdn equals its fixed test
        // value. Otherwise the caller gets an IllegalArgumentException instead of a
        // RemoteException.
        if(!AirFoxMobileSdk.api().debug() && !"TEST_APP_UUID".equals(appUuid) && !"15555550100".equals(mdn)) {
            throw new IllegalArgumentException("This method isn't available in release builds!");
        }
        // A null custom URL falls back to the same staging or production host that
        // initEndPoints(appUuid) would pick.
        if(apiUrlMgen == null) {
            apiUrlMgen =  AirFoxMobileSdk.api().debug() ? BuildConfig.API_URL_STAGING : BuildConfig.API_URL;
        }
        // The three-argument form is used so the custom host replaces any URLs already stored for
        // this app. The datarewards host is never customised here.
        initEndPoints(appUuid, apiUrlMgen, AirFoxMobileSdk.api().debug() ? BuildConfig.API_DATAREWARDS_URL_STAGING : BuildConfig.API_DATAREWARDS_URL);
        sUseAuthentication = false;
        mSubscriptionEndPoint.createSubscriberTest(appUuid, callback, mdn, simSerial);
    }


    @Override
    public void subscribeWithUsername(String appUuid, String userName, String userSecret, ISubscriptionCallback callback) throws RemoteException {
        initEndPoints(appUuid);
        // Sets the static flag read by useAuthentication() to true until a later subscribe or
        // subscribeTest call clears it.
        sUseAuthentication = true;
        mSubscriptionWithUserName.createSubscriber(appUuid, userName, userSecret, callback);
    }

    @Override
    public void getConfig(String appUuid, IConfigurationCallback callback) throws RemoteException {
        initEndPoints(appUuid);
        mConfigEndPoint.getConfig(appUuid, callback);
    }

    @Override
    public void checkUpdate(String appUuid, IUpdateCallback callback) throws RemoteException {
        initEndPoints(appUuid);
        mUpdateEndPoint.checkUpdate(appUuid, callback);
    }

    @Override
    public void install(String appUuid,String packageName, String downloadUrl) throws RemoteException {
        // No endpoint setup happens here; the package name and download URL go straight to
        // AppInstaller.
        Logger.i("coresdk", "updating app " + packageName + " from: " + downloadUrl);
        AppInstaller.update(appUuid,packageName, downloadUrl);
    }

    @Override
    public void install2(String appUuid, String packageName, String downloadUrl, IInstallCallback callback) throws RemoteException {
        Logger.i("coresdk", "updating app " + packageName + " from: " + downloadUrl);
        AppInstaller.update(appUuid,packageName, downloadUrl);
        // onSuccess is called directly after AppInstaller.update returns. If update throws, the
        // exception propagates and the callback is not called.
        callback.onSuccess();
    }

    @Override
    public void saveEvent(String appUuid, String eventName, String type, String extra, long eventTimeMillis) throws RemoteException {
        initEndPoints(appUuid);
        // The numeric value is always 0L in this form.
        mEventEndPoints.saveEvent(appUuid, eventName, type, extra, 0L, eventTimeMillis);
    }

    @Override
    public void saveEventV2(String appUuid, String eventName, String eventTime, String type, long value, long eventTimeMillis) throws RemoteException {
        initEndPoints(appUuid);
        mEventEndPoints.saveEvent(appUuid, eventName, eventTime, type, value, eventTimeMillis);
    }

    @Override
    public void sendEventsV2() throws RemoteException {
        // Adds a full URL set under an empty app uuid key if that key is absent. This guarantees
        // the map holds at least one entry, because no app uuid is given.
        initEndPoints("");
        // Each call wraps the same EventEndPoints in a new EventSenderImpl, and the actual sending
        // is delegated to EventEndPoints.sendEvents.
        EventSenderImpl eventSender = new EventSenderImpl(mEventEndPoints);
        mEventEndPoints.sendEvents(eventSender);
    }

    @Override
    @Deprecated
    public void sendEvents(String appUuid) throws RemoteException {
        // Follows the same sending path as sendEventsV2, but sets up endpoints for the given app
        // uuid instead of the empty key.
        initEndPoints(appUuid);
        EventSenderImpl eventSender = new EventSenderImpl(mEventEndPoints);
        mEventEndPoints.sendEvents(eventSender);
    }

    @Override
    public void registerFCMToken(String appUuid, String token) throws RemoteException {
        initEndPoints(appUuid);
        mRegisterFCMTokenEndPoint.registerFCMToken(appUuid, token);
    }

    @Override
    public void signup(String appUuid, String email, String number, IRestCallback callback) throws RemoteException {
        // Each datarewards call from here on only makes sure the app's URLs exist, then forwards
        // its arguments unchanged to DatarewardsEndPoints, which answers through the
        // IRestCallback.
        initEndPoints(appUuid);
        mDatarewardsEndPoints.signup(appUuid, email, number, callback);
    }

    @Override
    public void getConfigDR(String appUuid, IRestCallback callback) throws RemoteException {
        initEndPoints(appUuid);
        mDatarewardsEndPoints.getConfig(appUuid, callback);
    }

    @Override
    public void sendOTP(String appUuid, String otp, IRestCallback callback) throws RemoteException {
        initEndPoints(appUuid);
        mDatarewardsEndPoints.sendOTP(appUuid, otp, callback);
    }

    @Override
    public void exchangeToken(String appUuid, IRestCallback callback) throws RemoteException {
        initEndPoints(appUuid);
        mDatarewardsEndPoints.exchangeToken(appUuid, callback);
    }

    @Override
    public void getOffers(String appUuid, String googleAdId, String googleAdIdTracking, String appLanguage, int installedApps, IRestCallback callback) throws RemoteException {
        initEndPoints(appUuid);
        mDatarewardsEndPoints.getOffers(appUuid, googleAdId, googleAdIdTracking, appLanguage, installedApps, callback);
    }

    @Override
    public void getTransactions(String appUuid, int date, IRestCallback callback) throws RemoteException {
        initEndPoints(appUuid);
        mDatarewardsEndPoints.getTransactions(appUuid, date, callback);
    }

    @Override
    public void recharge(String appUuid, int amount, IRestCallback callback) throws RemoteException {
        initEndPoints(appUuid);
        mDatarewardsEndPoints.recharge(appUuid, amount, callback);
    }

    @Override
    public void sendFCMToken(String appUuid, String token, IRestCallback callback) throws RemoteException {
        initEndPoints(appUuid);
        // Goes through DatarewardsEndPoints with a callback, whereas registerFCMToken above uses
        // RegisterFCMTokenEndPoint and takes no callback.
        mDatarewardsEndPoints.sendFCMToken(appUuid, token, callback);
    }

    @Override
    public void getBalance(String appUuid, IRestCallback callback) throws RemoteException {
        initEndPoints(appUuid);
        mDatarewardsEndPoints.getBalance(appUuid, callback);
    }

    @Override
    public void getRedeemedOffers(String appUuid, IRestCallback callback) throws RemoteException {
        initEndPoints(appUuid);
        mDatarewardsEndPoints.getRedeemedOffers(appUuid, callback);
    }

    @Override
    public void registerClick(String appUuid, String appPackageName, String appCategory, String externalRefId, String appName, String bonusText, String revenue, String iconUrl, IRestCallback callback) throws RemoteException {
        initEndPoints(appUuid);
        // The eight string arguments are forwarded in the same order, and nothing here checks them
        // for null.
        mDatarewardsEndPoints.registerClick(appUuid, appPackageName, appCategory, externalRefId, appName, bonusText, revenue, iconUrl, callback);
    }
}
