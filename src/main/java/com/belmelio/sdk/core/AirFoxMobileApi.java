/*
 * Declares the SDK's client-side calls: subscription, configuration and update checks, app
 * install, event recording and sending, FCM token upload, and data rewards requests such as
 * signup, OTP, offers, transactions, recharge and balance. Almost every call takes an app uuid.
 * Most report their outcome through a callback object rather than a return value, and most declare
 * RemoteException.
 */
package com.belmelio.sdk.core;

import android.content.Context;
import android.os.RemoteException;

public interface AirFoxMobileApi {

    boolean debug();
    Context context();

    void logout(String appUuid) throws RemoteException;
    /**
     * There are three subscribe overloads: a default one, one with a custom API URL plus mdn and
     * SIM serial, and one with username credentials. Unlike most calls here, they declare no
     * RemoteException and report through SubscriptionCallback.
     */
    void subscribe(String appUuid, SubscriptionCallback callback);
    void subscribe(String appUuid, SubscriptionCallback callback, String apiUrlMgen, String mdn, String simSerial);
    void subscribe(String appUuid, String userName, String userSecret, SubscriptionCallback callback);

    void getConfig(String appUuid, IConfigurationCallback callback) throws RemoteException;

    void checkUpdate(String appUuid, IUpdateCallback callback) throws RemoteException;
    void install(String appUuid,String packageName, String downloadUrl) throws RemoteException;


    void saveEvent(String appUuid, String eventName, String eventTime, String type, long value, long eventTimeMillis) throws RemoteException;

    void sendEventsV2() throws RemoteException;

    void sendFCMToken(String appUuid, String token, IRestCallback callback) throws RemoteException;
    interface SubscriptionCallback {
        /**
         * On success, apiUrl and isNewSubscriber describe the subscription; failures arrive
         * through onError with only a message.
         */
        void onCompleted(String apiUrl, boolean isNewSubscriber);

        void onError(String errorMessage);
    }


    void signup(String appUuid, String email, String number, IRestCallback callback) throws RemoteException;

    void getConfigDR(String appUuid, IRestCallback callback) throws RemoteException;

    void sendOTP(String appUuid, String otp, IRestCallback callback) throws RemoteException;

    void exchangeToken(String appUuid, IRestCallback callback) throws RemoteException;

    void getOffers(String appUuid, String externalPublisherAdId, String googleAdId, String appLanguage, int installedApps, IRestCallback callback) throws RemoteException;

    void getTransactions(String appUuid, int date, IRestCallback callback) throws RemoteException;

    void recharge(String appUuid, int amount, IRestCallback callback) throws RemoteException;

    void getBalance(String appUuid, IRestCallback callback) throws RemoteException;

    void getRedeemedOffers(String appUuid, IRestCallback callback) throws RemoteException;

    void registerClick(String appUuid, String phoneNumber, String category, String stringId, String teaser, String value, String bonus, String button, IRestCallback callback) throws RemoteException;
}
