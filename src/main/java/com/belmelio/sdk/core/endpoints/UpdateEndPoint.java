/*
 * Asks the server for the latest version of an app and reports either its version code and APK URL
 * or an error string to the caller's callback. The response is mapped onto App with Gson. Each
 * failure path ends in callback.onError whenever a callback is given: no last version, a missing
 * field, mismatched JSON, or a transport error. It issues a get request rather than the
 * unauthenticated posts used for subscription.
 */
package com.belmelio.sdk.core.endpoints;

import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.belmelio.sdk.core.IUpdateCallback;
import com.belmelio.sdk.core.update.App;
import com.belmelio.sdk.core.update.LastVersion;
import com.belmelio.sdk.core.util.Logger;

public class UpdateEndPoint extends EndPoint {
    public UpdateEndPoint(EndPointsConfig endPoint) {
        super(endPoint);
    }

    public void checkUpdate(final String appUuid, final IUpdateCallback callback) throws RemoteException {
        // The endpoint template is formatted with the app uuid. If the template has no %s,
        // String.format returns it unchanged, because extra arguments are ignored.
        String ep = getEndPoint(appUuid, EndPointsConfig.CallType.API_UPDATE);
        String endPoint = String.format(ep, appUuid);
        get(appUuid, endPoint, "Update", new EndPointCallback() {
            @Override
            public void onSuccess(JsonObject result, int httpCode) throws RemoteException {
                try {
                    // Gson returns null for a null element, which the next line turns into a null
                    // lastVersion and thus the error branch.
                    App app = new Gson().fromJson(result, App.class);
                    LastVersion lastVersion = app != null ? app.getLastVersion() : null;
                    boolean hasLastVersion = lastVersion != null;
                    // True only when both a last version and a callback exist; without a callback
                    // nothing is reported.
                    boolean foundUpdate = hasLastVersion & callback != null;
                    if (foundUpdate) {
                        Integer versionCode = lastVersion.getVersionCode();
                        String apkUrl = lastVersion.getApkUrl();
                        // Both fields are required. Otherwise the error names them, for example
                        // "versionCode = 12, apkUrl = null".
                        if (versionCode != null && apkUrl != null) {
                            callback.latestVersion(versionCode, apkUrl);
                        } else {
                            callback.onError("versionCode = " + versionCode + ", apkUrl = " + apkUrl);
                        }
                    } else if (callback != null) {
                        callback.onError("failed to retrieve update information, server response might be invalid");
                    }
                } catch (JsonSyntaxException jse) {
                    Logger.e("airfox","failed to retrieve update information", jse);
                    if (callback != null) {
                        callback.onError(jse.getMessage());
                    }
                }
            }

            @Override
            public void onError(JsonObject result, int httpCode, String error) throws RemoteException {
                // The error text is forwarded as is and may be null.
                Logger.e("airfox","failed to retrieve update information: " + error);
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });

    }
}
