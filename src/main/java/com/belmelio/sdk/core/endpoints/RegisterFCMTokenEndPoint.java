/*
 * Registers a Firebase messaging token with the backend for an app and user. It resolves the user
 * and the app UUID, formats both into the registration URL and posts the token with
 * authentication. A failure is only logged.
 */
package com.belmelio.sdk.core.endpoints;

import android.os.RemoteException;

import com.google.gson.JsonObject;
import com.belmelio.sdk.core.util.Logger;
import com.belmelio.sdk.core.util.PreferenceUtil;
import com.belmelio.sdk.core.util.Utility;

public class RegisterFCMTokenEndPoint extends EndPoint {

    public RegisterFCMTokenEndPoint(EndPointsConfig endPoint) {
        super(endPoint);
    }

    public void registerFCMToken(String appUuid, String fcmToken) throws RemoteException{
        final String authUser = getAuthUser();
        // getAuthUser already falls back to the Wi-Fi MAC, so this stops only when that fallback
        // is null too; an empty string goes through.
        if(authUser == null) return;

        if (Utility.isNullOrEmpty(appUuid)) {
            // A null or empty appUuid is looked up in preferences, with the passed value given as
            // the default.
            appUuid = PreferenceUtil.getString("mgen_app_uuid", appUuid);
        }

        // The endpoint is looked up after the appUuid fallback, with the appUuid it is formatted with.
        String ep = getEndPoint(appUuid, EndPointsConfig.CallType.API_REGISTER_FCMTOKEN);

        // String.format fills positional placeholders with appUuid first and authUser second. A
        // URL with no placeholders comes back unchanged.
        ep = String.format(ep, appUuid, authUser);

        // Create a post data
        JsonObject postParams = new JsonObject();
        postParams.addProperty("fcmtoken", fcmToken);

        post(appUuid, ep, postParams, "RegisterFirebaseToken", new EndPointCallback() {
            @Override
            public void onSuccess(JsonObject response, int statusCode) throws RemoteException {
                // Do nothing
            }

            @Override
            public void onError(JsonObject response, int statusCode, String errorDesc) throws RemoteException {
                Logger.w(TAG, "Could not register FCM token: "+errorDesc);
            }
        });

    }
}
