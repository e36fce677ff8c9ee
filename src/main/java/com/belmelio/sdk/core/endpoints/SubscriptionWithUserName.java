/*
 * Creates a subscriber from a user name and secret plus device identifiers, posting them without
 * authentication to the create-subscriber endpoint. On success it saves the returned credentials
 * and customer id and reports validity through the callback. On failure it builds a readable
 * message and passes that on. Unlike SubscriptionEndPoint's success path, it does not persist the
 * server response to preferences.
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

public class SubscriptionWithUserName extends EndPoint {
    public SubscriptionWithUserName(EndPointsConfig endPoint) {
        super(endPoint);
    }

    /**
     * The precondition check runs before any device access or request. The phone number and SIM id
     * always come from the device, with no override. userName and userSecret are sent as given,
     * and a null becomes JSON null.
     */
    public void createSubscriber(final String appUuid, String userName, String userSecret, final ISubscriptionCallback callback) throws RemoteException {
        checkPrecondition(appUuid);
        SntpClient.initialize();
        String deviceId = PhoneUtil.getDeviceId();
        // Falls back to the Wi-Fi MAC when no device id is available.
        if (deviceId == null) {
            deviceId = PhoneUtil.getWifiMac();
        }
        String mdn = PhoneUtil.getDevicePhoneNumber();
        String simSerial = PhoneUtil.getSimId();

        final JsonObject postData = new JsonObject();
        postData.addProperty("mdn", mdn);
        postData.addProperty("app_uuid", appUuid);
        postData.addProperty("app_version", AppUtil.appVersion());
        postData.addProperty("sim_id", simSerial);
        postData.addProperty("device_id", deviceId);
        postData.addProperty("user_name", userName);
        postData.addProperty("user_secret", userSecret);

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

    /**
     * Credentials are saved, with empty-string defaults, before validity is known. They are then
     * removed from the result so the string passed to onCompleted omits them. A null result skips
     * the callback.
     */
    private void processOnSuccess(String appUuid, JsonObject result, ISubscriptionCallback callback) throws RemoteException {
        boolean isValidSubscription = false;

        String authUser = Utility.getString(result, "auth_user", "");
        String authSecret = Utility.getString(result, "auth_secret", "");
        CredentialManager.saveCredentials(authUser, authSecret);
        if (result != null) {
            result.remove("auth_user");
            result.remove("auth_secret");
        }

        String customerUuid = Utility.getString(result, "customer_uuid", "");
        // The subscription is valid only with a non-empty customer_uuid, and only then are the app
        // and customer uuids stored.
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
     * The error string takes precedence over the result JSON, and codes 400 and 404 override both
     * with fixed text. For example, code 400 with any error gives "failed to retrieve user
     * subscription: Bad Request -> user isn't a valid subscriber".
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
}
