/*
 * Implements AirFoxMobileApi by forwarding each call, with its arguments unchanged, to the
 * CoreConnectionLocal singleton. Most calls let RemoteException reach the caller. The three
 * subscribe variants catch it, log a warning and return, so their callback then gets no answer.
 * Subscription callbacks are wrapped into Binder stubs so the core side can report back, while the
 * other callbacks are passed through as they are. debug and context only return what the
 * constructor was given.
 */
package com.belmelio.sdk.core;

import android.content.Context;
import android.os.RemoteException;

import com.belmelio.sdk.core.util.Logger;

/**
 * The SDK's api: every call goes through the local core connection to the bound core service.
 */
final class AirFoxMobileApiImpl implements AirFoxMobileApi {

    private final Context mContext;
    private final boolean mDebug;

    /**
     * AirFoxMobileSdk.initialize passes the Application here, and AppInstaller later uses this
     * context for files, alarms and activity starts.
     */
    AirFoxMobileApiImpl(Context context, boolean debug) {
        mContext = context;
        mDebug = debug;
    }

    /**
     * Fetched on each call rather than held in a field; the connection to the core package is
     * started in AirFoxMobileSdk.initialize.
     */
    private static CoreConnectionBase core() {
        return CoreConnectionLocal.getInstance();
    }

    @Override
    public boolean debug() {
        return mDebug;
    }

    @Override
    public Context context() {
        return mContext;
    }

    @Override
    public void logout(String appUuid) throws RemoteException {
        core().logout(appUuid);
    }

    @Override
    public void subscribe(String appUuid, SubscriptionCallback callback) {
        try {
            // A failed remote call is logged and dropped here, so the callback is not invoked for
            // it.
            core().subscribe(appUuid, wrap(callback));
        } catch (RemoteException e) {
            Logger.w("airfox", "Can't subscribe: " + e.getMessage());
        }
    }

    @Override
    public void subscribe(String appUuid, SubscriptionCallback callback, String apiUrlMgen, String mdn, String simSerial) {
        try {
            // Test variant: passes apiUrlMgen, mdn and simSerial as given to subscribeTest.
            core().subscribeTest(appUuid, wrap(callback), apiUrlMgen, mdn, simSerial);
        } catch (RemoteException e) {
            Logger.w("airfox", "Can't subscribe: " + e.getMessage());
        }
    }

    @Override
    public void subscribe(String appUuid, String userName, String userSecret, SubscriptionCallback callback) {
        try {
            // Credential variant: userName and userSecret go to subscribeWithUsername, and
            // failures are handled as in the other two variants.
            core().subscribeWithUsername(appUuid, userName, userSecret, wrap(callback));
        } catch (RemoteException e) {
            Logger.w("airfox", "Can't subscribe: " + e.getMessage());
        }
    }

    @Override
    public void getConfig(String appUuid, IConfigurationCallback callback) throws RemoteException {
        core().getConfig(appUuid, callback);
    }

    @Override
    public void checkUpdate(String appUuid, IUpdateCallback callback) throws RemoteException {
        core().checkUpdate(appUuid, callback);
    }

    @Override
    public void install(String appUuid, String packageName, String downloadUrl) throws RemoteException {
        core().install(appUuid, packageName, downloadUrl);
    }

    @Override
    public void saveEvent(String appUuid, String eventName, String eventTime, String type, long value, long eventTimeMillis) throws RemoteException {
        // saveEvent maps to the core's V2 call, which carries both the string eventTime and
        // eventTimeMillis.
        core().saveEventV2(appUuid, eventName, eventTime, type, value, eventTimeMillis);
    }

    @Override
    public void sendEventsV2() throws RemoteException {
        core().sendEventsV2();
    }

    @Override
    public void sendFCMToken(String appUuid, String token, IRestCallback callback) throws RemoteException {
        core().sendFCMToken(appUuid, token, callback);
    }

    @Override
    public void signup(String appUuid, String email, String number, IRestCallback callback) throws RemoteException {
        core().signup(appUuid, email, number, callback);
    }

    @Override
    public void getConfigDR(String appUuid, IRestCallback callback) throws RemoteException {
        core().getConfigDR(appUuid, callback);
    }

    @Override
    public void sendOTP(String appUuid, String otp, IRestCallback callback) throws RemoteException {
        core().sendOTP(appUuid, otp, callback);
    }

    @Override
    public void exchangeToken(String appUuid, IRestCallback callback) throws RemoteException {
        core().exchangeToken(appUuid, callback);
    }

    @Override
    public void getOffers(String appUuid, String externalPublisherAdId, String googleAdId, String appLanguage, int installedApps, IRestCallback callback) throws RemoteException {
        core().getOffers(appUuid, externalPublisherAdId, googleAdId, appLanguage, installedApps, callback);
    }

    @Override
    public void getTransactions(String appUuid, int date, IRestCallback callback) throws RemoteException {
        core().getTransactions(appUuid, date, callback);
    }

    @Override
    public void recharge(String appUuid, int amount, IRestCallback callback) throws RemoteException {
        core().recharge(appUuid, amount, callback);
    }

    @Override
    public void getBalance(String appUuid, IRestCallback callback) throws RemoteException {
        core().getBalance(appUuid, callback);
    }

    @Override
    public void getRedeemedOffers(String appUuid, IRestCallback callback) throws RemoteException {
        core().getRedeemedOffers(appUuid, callback);
    }

    @Override
    public void registerClick(String appUuid, String phoneNumber, String category, String stringId, String teaser, String value, String bonus, String button, IRestCallback callback) throws RemoteException {
        core().registerClick(appUuid, phoneNumber, category, stringId, teaser, value, bonus, button, callback);
    }

    /**
     * Hands a SubscriptionCallback on to the core service as an ISubscriptionCallback.
     */
    private static ISubscriptionCallback wrap(final SubscriptionCallback callback) {
        // The stub is a Binder object, which lets the core service call back into this process; a
        // null callback is allowed and its results are dropped.
        return new ISubscriptionCallback.Stub() {
            @Override
            public void onCompleted(String apiUrl, boolean isNewSubscriber) {
                // Runs on whatever thread delivers the Binder call, not necessarily the main
                // thread, so the app's callback must not assume the main thread.
                if (callback != null)
                    callback.onCompleted(apiUrl, isNewSubscriber);
            }

            @Override
            public void onError(String errorMessage) {
                if (callback != null)
                    callback.onError(errorMessage);
            }
        };
    }
}
