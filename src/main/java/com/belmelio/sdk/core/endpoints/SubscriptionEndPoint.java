/*
 * Registers the device as a subscriber for an app key and reports the outcome to the caller's
 * callback. Both public entry points run the same precondition check and then share one internal
 * path. That path collects device identifiers, posts them without authentication, and sends the
 * response to a shared success or error handler. The test variant differs only in that it can
 * supply the phone number and SIM serial that would otherwise be read from the device. The request
 * body and the target endpoint depend on subscriptionCreated().
 */
package com.belmelio.sdk.core.endpoints;

import android.os.RemoteException;

import com.google.gson.JsonObject;
import com.belmelio.sdk.core.ISubscriptionCallback;
import com.belmelio.sdk.core.security.CredentialManager;
import com.belmelio.sdk.core.util.AppUtil;
import com.belmelio.sdk.core.util.Logger;
import com.belmelio.sdk.core.util.PhoneUtil;
import com.belmelio.sdk.core.util.PreferenceUtil;
import com.belmelio.sdk.core.util.SntpClient;
import com.belmelio.sdk.core.util.Utility;

public class SubscriptionEndPoint extends EndPoint {
    public SubscriptionEndPoint(EndPointsConfig endPoint) {
        super(endPoint);
    }

    /**
     * Passes null for mdn and simSerial, so both are read from the device.
     */
    public void createSubscriber(final String appUuid, final ISubscriptionCallback callback) throws RemoteException {
        checkPrecondition(appUuid);
        createSubscriberInternal(appUuid, callback, null, null);
    }

    /**
     * A non-null mdn or simSerial overrides the device value; a null one still falls back to the
     * device, the same as createSubscriber.
     */
    public void createSubscriberTest(final String appUuid, final ISubscriptionCallback callback, final String mdn, final String simSerial) throws RemoteException {
        checkPrecondition(appUuid);
        createSubscriberInternal(appUuid, callback, mdn, simSerial);
    }

    private void createSubscriberInternal(final String appUuid, final ISubscriptionCallback callback, String mdn, String simSerial) {
        SntpClient.initialize();
        String deviceId = PhoneUtil.getDeviceId();
        // Falls back to the Wi-Fi MAC when no device id is available; if both are null, Gson's
        // addProperty stores device_id as JSON null.
        if (deviceId == null) {
            deviceId = PhoneUtil.getWifiMac();
        }
        if (mdn == null) {
            mdn = PhoneUtil.getDevicePhoneNumber();
            Logger.i("airfox", String.format("Device phone number: %s", mdn));
        }
        if (simSerial == null) {
            simSerial = PhoneUtil.getSimId();
        }

        // The two bodies differ in their keys: app_key and simcard_id plus app_version here,
        // against app_uuid and sim_id in the else branch. They also use a different CallType and
        // log label, but share the same handlers.
        if (subscriptionCreated()) {
            final JsonObject postData = new JsonObject();
            postData.addProperty("app_key", appUuid);
            postData.addProperty("device_id", deviceId);
            postData.addProperty("app_version", AppUtil.appVersion());
            postData.addProperty("mdn", mdn);
            postData.addProperty("simcard_id", simSerial);
            String endPoint = getEndPoint(appUuid, EndPointsConfig.CallType.API_SUBSCRIPTION);
            postNoAuth(appUuid, endPoint, postData, "Subscription", new EndPointCallback() {
                @Override
                public void onSuccess(JsonObject result, int httpCode) throws RemoteException {
                    processOnSuccess(appUuid, result, callback);
                }

                @Override
                public void onError(JsonObject result, int httpCode, String error) throws RemoteException {
                    processOnError(result, httpCode, error, callback);
                }
            });
        } else {
            final JsonObject postData = new JsonObject();
            postData.addProperty("app_uuid", appUuid);
            postData.addProperty("device_id", deviceId);
            postData.addProperty("mdn", mdn);
            postData.addProperty("sim_id", simSerial);
            String endPoint = getEndPoint(appUuid, EndPointsConfig.CallType.API_CREATE_SUBSCRIBER);
            postNoAuth(appUuid, endPoint, postData, "CreateSubscription", new EndPointCallback() {
                @Override
                public void onSuccess(JsonObject result, int httpCode) throws RemoteException {
                    processOnSuccess(appUuid, result, callback);
                }

                @Override
                public void onError(JsonObject result, int httpCode, String error) throws RemoteException {
                    processOnError(result, httpCode, error, callback);
                }
            });
        }
    }

    /**
     * Saves the returned credentials first, using empty-string defaults when the fields are
     * absent, whether or not the subscription turns out valid. It then strips them from the
     * result, so neither the persisted response nor the string given to onCompleted contains them.
     * The subscription counts as valid only when customer_uuid is non-empty. A null result skips
     * both the preference write and the callback.
     */
    private void processOnSuccess(String appUuid, JsonObject result, ISubscriptionCallback callback) throws RemoteException {
        boolean isValidSubscription = false;

        String authUser = Utility.getString(result, "auth_user", "");
        String authSecret = Utility.getString(result, "auth_secret", "");
        CredentialManager.saveCredentials(authUser, authSecret);
        if (result != null) {
            result.remove("auth_user");
            result.remove("auth_secret");
            PreferenceUtil.putString("mgen_subsription_response", result.toString());
        }

        String customerUuid = Utility.getString(result, "customer_uuid", "");
        // Only a valid subscription overwrites the stored app and customer uuids; an invalid one
        // leaves earlier values in place.
        if (!Utility.isNullOrEmpty(customerUuid)) {
            PreferenceUtil.putString("mgen_app_uuid", appUuid);
            PreferenceUtil.putString("mgen_customer_uuid", customerUuid);
            isValidSubscription = true;
        }

        if (isValidSubscription) {
            Logger.i("airfox", "This is a valid subscriber: " + getAuthUser());
        } else {
            Logger.w("airfox", "This is not a valid subscriber");
        }
        if (callback != null && result!= null) {
            callback.onCompleted(result.toString(), isValidSubscription);
        }
    }

    /**
     * The message is picked in order: the error string, else the result JSON, else empty. Codes
     * 400 and 404 then replace it with fixed text. For example, httpCode 404 with error "timeout"
     * yields "failed to retrieve user subscription: User Not Found -> user isn't a valid
     * subscriber". The message is always logged, but passed on only when a callback is given.
     */
    private void processOnError(JsonObject result, int httpCode, String error, ISubscriptionCallback callback) throws RemoteException {
        String msg = "";
        if (error != null) {
            msg = error;
        } else if (result != null) {
            msg = result.toString();
        }
        switch (httpCode) {
            case 400:
                msg = "Bad Request -> user isn't a valid subscriber";
                break;
            case 404:
                msg = "User Not Found -> user isn't a valid subscriber";
                break;
            default:
                break;
        }
        msg = String.format("failed to retrieve user subscription: %s", msg);
        Logger.e("airfox", msg);
        if (callback != null) {
            callback.onError(msg);
        }
    }

    /**
     * Returns a constant true, which selects the API_SUBSCRIPTION branch in
     * createSubscriberInternal.
     */
    private boolean subscriptionCreated() {
        return true;
    }
}
