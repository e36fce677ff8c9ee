/*
 * Sends the SDK's JSON HTTP calls through Ion and keeps the access token current around them.
 * post, postNoAuth, postArray and get each wrap their request in a CallExecutor and pass it to
 * authenticate. On the shared sExecutor, authenticate either logs in first, refreshes the token
 * first, or runs the request at once. Each request blocks on its Ion future and hands the outcome
 * to a FutureCallback. CustomFutureCallback turns a 401 with an error code, or a REFRESH_TOKEN
 * header, into a refresh or a new login followed by a replay of the same executor; other answers
 * go to the EndPointCallback. Token state is read and written through the static CredentialManager
 * calls.
 */
package com.belmelio.sdk.core.endpoints;

import android.os.RemoteException;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.ion.HeadersResponse;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.belmelio.sdk.core.AirFoxMobileCoreBinder;
import com.belmelio.sdk.core.AirFoxMobileSdk;
import com.belmelio.sdk.core.security.CredentialManager;
import com.belmelio.sdk.core.util.Logger;
import com.belmelio.sdk.core.util.PhoneUtil;
import com.belmelio.sdk.core.util.ReentrantExecutorService;
import com.belmelio.sdk.core.util.Utility;
import com.belmelio.sdk.core.util.network.DataUsageRecorder;

import java.util.concurrent.ExecutionException;

public abstract class EndPoint {

    static final String TAG = "airfox";

    /**
     * Static, so every EndPoint instance queues its call flows on this one executor. authenticate
     * and refreshAccessToken submit to it, and the blocking Ion get() calls then run inside its
     * tasks rather than on the caller's thread.
     */
    private static final ReentrantExecutorService sExecutor = new ReentrantExecutorService(EndPoint.class.getCanonicalName());
    private final EndPointsConfig mEndPointsConfig;

    EndPoint(EndPointsConfig endPointsConfig) {
        mEndPointsConfig = endPointsConfig;
    }

    /**
     * When the config has no URL for this app and call type, the result ignores both the requested
     * appUuid and callType.
     */
    public String getEndPoint(String appUuid, EndPointsConfig.CallType callType) {

        String ep = mEndPointsConfig.getEndPoint(appUuid, callType);
        if(ep == null)
        {
            // falls back to the first FCM token registration endpoint
            ep = getFirstEndPoint(EndPointsConfig.CallType.API_REGISTER_FCMTOKEN);
        }

        return ep;
    }

    private String getFirstEndPoint(EndPointsConfig.CallType callType) {
        return mEndPointsConfig.getFirstEndPoint(callType);
    }

    //region Call Execution

    /**
     * @param appUuid  object to check
     * @param objects  other objects to check
     * @throws IllegalStateException on null objects
     */
    protected final void checkPrecondition(String appUuid, Object... objects) {
        // The checks run in order: appUuid present, appUuid known to the config, then each extra
        // argument. The first failure logs and throws. With no extra arguments, only the two
        // appUuid checks apply.
        if (appUuid == null) {
            Logger.e(TAG, "the appUuid can't be null!");
            throw new IllegalStateException("the appUuid can't be null!");
        }
        if (!mEndPointsConfig.hasEndPoint(appUuid)) {
            Logger.e(TAG, "no endpoints defined for appUuid: "+appUuid);
            throw new IllegalStateException("no endpoints defined for appUuid: "+appUuid);
        }
        for (Object o : objects) {
            if (o == null) {
                Logger.e(TAG, "parameter cannot be null!");
                throw new IllegalStateException("parameter cannot be null!");
            }
        }
    }

    /**
     * Uses the stored auth user, or the Wi-Fi MAC when that is null or empty. The MAC value is
     * returned unchecked, so callers such as registerFCMToken still test for null.
     */
    protected final String getAuthUser() {
        String authUser = CredentialManager.getAuthUser();
        if(Utility.isNullOrEmpty(authUser)) {
            authUser = PhoneUtil.getWifiMac();
        }
        return authUser;
    }

    /**
     * Call the endpoint URL POSTing the given json data (with authentication)
     * @param endPoint endpoint URL
     * @param postParams parameters passed to the endpoint
     * @param callback executed after the call is performed
     */
    protected final void post(
            final String appUuid, final String endPoint, final JsonObject postParams, final String operation,
            final EndPointCallback callback) {
        post(appUuid, endPoint, postParams, operation, callback, true);
    }

    /**
     * Passes callWithAuthentication=false. This only skips the login or refresh step in
     * authenticate. The request itself still gets the Bearer header and the token field whenever
     * authentication is enabled and credentials are stored.
     */
    protected final void postNoAuth(
            final String appUuid, final String endPoint, final JsonObject postParams, final String operation,
            final EndPointCallback callback) {
        post(appUuid, endPoint, postParams, operation, callback, false);
    }

    private void post(
            final String appUuid, final String endPoint, final JsonObject postParams, final String operation,
            final EndPointCallback callback,
            final boolean callWithAuthentication) {
        // Built here but run later from authenticate, and possibly more than once: after a login
        // or refresh the same executor is replayed. The builder and token are therefore recreated
        // on each run from the current access token.
        CallExecutor executor = new CallExecutor() {
            @Override
            public void run(FutureCallback<com.koushikdutta.ion.Response<JsonObject>> futureCallback) {
                // Starts usage tracking under the operation name. The matching stopMonitoring runs
                // in CustomFutureCallback.onCompleted once the response or error arrives.
                DataUsageRecorder.getInstance().startMonitoring(operation);
                if (Logger.debugLogging()) {
                    Logger.i(TAG, "HTTP POST to: " + endPoint+ ", parameters " + cleanString(String.valueOf(postParams)));
                }

                JsonObject json;
                // A null body becomes an empty JSON object, so the POST still carries a JSON body.
                if(postParams == null) {
                    json = new JsonObject();
                }
                else {
                    json = postParams;
                }
                Builders.Any.B ionBuilder = Ion.with(AirFoxMobileSdk.api().context()).load(Method.POST.name(), endPoint);
                // The token goes both into the body as "token" and into the Authorization header.
                // When postParams was given, the property is added to the caller's own object, and
                // a replay overwrites the earlier value.
                if (AirFoxMobileCoreBinder.useAuthentication() && CredentialManager.hasAuthCredentials()) {
                    String accessToken = CredentialManager.getAccessToken();
                    json.addProperty("token", accessToken);
                    ionBuilder = ionBuilder.setHeader("Authorization", "Bearer " + accessToken);
                }
                doPost(ionBuilder, json, futureCallback);
            }
        };
        authenticate(callWithAuthentication, appUuid, operation, callback, executor);
    }

    /**
     * Call the endpoint URL POSTing the given json data  (with authentication)
     * When response is back, the callback is executed
     * @param endPoint endpoint URL
     * @param postParams parameters passed to the endpoint
     * @param callback executed after the call is performed
     */
    public final void postArray(final String appUuid, final String endPoint, final JsonArray postParams,
                                final String operation, final EndPointCallback callback) {
        // Unlike post, this logs once when the call is queued, not on each run of the executor.
        if (Logger.debugLogging()) {
            Logger.i(TAG, "HTTP POST to: " + endPoint+ ", parameters " + cleanString(String.valueOf(postParams)));
        }

        CallExecutor executor = new CallExecutor() {
            @Override
            public void run(FutureCallback<Response<JsonObject>> futureCallback) {
                DataUsageRecorder.getInstance().startMonitoring(operation);
                Builders.Any.B ionBuilder = Ion.with(AirFoxMobileSdk.api().context()).load(Method.POST.name(), endPoint);
                // A JSON array cannot take a "token" property, so here the access token is sent
                // only in the Bearer header.
                if (AirFoxMobileCoreBinder.useAuthentication() && CredentialManager.hasAuthCredentials()) {
                    ionBuilder = ionBuilder.setHeader("Authorization", "Bearer " + CredentialManager.getAccessToken());
                }
                JsonArray json;
                if(postParams == null) {
                    json = new JsonArray();
                }
                else {
                    json = postParams;
                }
                doPostArray(ionBuilder, json, futureCallback);
            }
        };
        // Always passes true, so array posts, like GETs below, can trigger a login or refresh
        // before running.
        authenticate(true, appUuid, operation, callback, executor);
    }

    protected final void get(final String appUuid, final String endPoint, final String operation, final EndPointCallback callback) {
        CallExecutor executor = new CallExecutor() {
            @Override
            public void run(FutureCallback<Response<JsonObject>> futureCallback) {
                DataUsageRecorder.getInstance().startMonitoring(operation);
                if (Logger.debugLogging()) {
                    Logger.i(TAG, "HTTP GET from: " + endPoint);
                }
                Builders.Any.B ionBuilder = Ion.with(AirFoxMobileSdk.api().context()).load(Method.GET.name(), endPoint);
                if (AirFoxMobileCoreBinder.useAuthentication() && CredentialManager.hasAuthCredentials()) {
                    ionBuilder = ionBuilder.setHeader("Authorization", "Bearer " + CredentialManager.getAccessToken());
                }
                doGet(ionBuilder, futureCallback);
            }
        };
        authenticate(true, appUuid, operation, callback, executor);
    }

    /**
     * Decides what must happen before the request runs. Example: with authentication required and
     * enabled but not yet authenticated, it logs in first. If authenticated but expired, it
     * refreshes first. Otherwise, or when authentication is not required or is disabled, the
     * executor runs at once. The direct runs give CustomFutureCallback the executor, so a later
     * 401 can still replay it.
     */
    private void authenticate(final boolean callWithAuthentication, final String appUuid, final String operation, final EndPointCallback callback, final CallExecutor executor) {
        sExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (callWithAuthentication && AirFoxMobileCoreBinder.useAuthentication()) {
                    if (!CredentialManager.isAuthenticated()) {
                        authenticate(appUuid, operation, callback, executor);
                    }
                    else {
                        if (CredentialManager.hasExpired()) {
                            refreshAccessToken(appUuid, operation, callback, executor);
                        }
                        else {
                            executor.run(new CustomFutureCallback(appUuid, operation, callback, executor));
                        }
                    }
                }
                else {
                    executor.run(new CustomFutureCallback(appUuid, operation, callback, executor));
                }
            }
        });
    }

    /**
     * Logs in with the stored user and secret and, on success, replays the original request. It
     * runs inline on the calling thread instead of submitting to sExecutor. The login POST carries
     * no Bearer header, and it reads CredentialManager.getAuthUser() directly, without the Wi-Fi
     * MAC fallback of getAuthUser().
     */
    private void authenticate(final String appUuid, final String operation, final EndPointCallback callback, final CallExecutor executor) {
        final String endPoint = mEndPointsConfig.getEndPoint(appUuid, EndPointsConfig.CallType.API_AUTHENTICATE);
        final JsonObject json = new JsonObject();
        json.addProperty("app_uuid", appUuid);
        json.addProperty("auth_user", CredentialManager.getAuthUser());
        json.addProperty("auth_secret", CredentialManager.getAuthSecret());

        // Login traffic is counted under the caller's operation name. The callback below stops
        // that count before any replay starts its own.
        DataUsageRecorder.getInstance().startMonitoring(operation);
        if (Logger.debugLogging()) {
            Logger.i(TAG, "HTTP POST to: " + endPoint + ", parameters " + cleanString(json.toString()));
        }
        FutureCallback<Response<JsonObject>> futureCallback = new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(final Exception e, final com.koushikdutta.ion.Response<JsonObject> response) {
                DataUsageRecorder.getInstance().stopMonitoring(operation);
                // Transport failures and interrupted waits arrive as an exception with no
                // response. They are reported with httpCode 0.
                if (e != null || response == null) {
                    handleErrorResponse(operation, callback, response, 0, e);
                    return;
                }

                int httpCode = response.getHeaders().code();
                JsonObject root = response.getResult();
                logResponse(operation + ".authenticate", httpCode, root);

                // Any status other than exactly 200, or a missing body, fails the login; a 201
                // counts as failure here.
                if (root == null || httpCode != 200) {
                    handleErrorResponse(operation, callback, response, httpCode, e);
                }
                else {
                    CredentialManager.saveAccessToken(root);
                    CredentialManager.saveRefreshToken(root);
                    // The save can succeed while the tokens are still unusable; that case, and a
                    // retried call (null executor) that cannot be replayed, are reported as a 401.
                    if (CredentialManager.isAuthenticated() && executor != null) {
                        Logger.i(TAG, "Subscriber successfully authenticated");
                        executor.run(new CustomFutureCallback(appUuid, operation, callback, executor));
                    }
                    else {
                        handleErrorResponse(operation, callback, response, 401, e);
                    }
                }
            }
        };
        com.koushikdutta.ion.builder.Builders.Any.B ionBuilder = Ion.with(AirFoxMobileSdk.api().context()).load(Method.POST.name(), endPoint);
        doPost(ionBuilder, json, futureCallback);
    }

    private void refreshAccessToken(final String appUuid, final String operation, final EndPointCallback callback, final CallExecutor executor) {
        // Unlike login, the refresh is submitted to sExecutor as its own task rather than run
        // inline.
        sExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final String endPoint = mEndPointsConfig.getEndPoint(appUuid, EndPointsConfig.CallType.API_REFRESH_TOKEN);
                final JsonObject json = new JsonObject();
                json.addProperty("auth_user", CredentialManager.getAuthUser());
                // Sends the stored user, with no MAC fallback, and the refresh token. cleanString
                // masks the refresh token when this body is logged.
                json.addProperty("refresh_token", CredentialManager.getRefreshToken());

                DataUsageRecorder.getInstance().startMonitoring(operation);
                if (Logger.debugLogging()) {
                    Logger.i(TAG, "HTTP POST to: " + endPoint + ", parameters " + cleanString(json.toString()));
                }
                FutureCallback<Response<JsonObject>> futureCallback = new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(final Exception e, final com.koushikdutta.ion.Response<JsonObject> response) {
                        DataUsageRecorder.getInstance().stopMonitoring(operation);
                        if (e != null || response == null) {
                            handleErrorResponse(operation, callback, response, 0, e);
                            return;
                        }

                        int httpCode = response.getHeaders().code();
                        JsonObject root = response.getResult();
                        logResponse(operation + ".RefreshToken", httpCode, root);

                        // A failed refresh whose body is
                        // {"error":{"code":"401","errorCode":"refresh_token_invalid"}} falls back
                        // to a full login with the original executor. Any other failure, including
                        // other 401 error codes, reaches the caller with the HTTP code.
                        if (root == null || httpCode != 200) {
                            String errorCode = get401ErrorCode(root);
                            if (!Utility.isNullOrEmpty(errorCode)) {
                                if ("refresh_token_invalid".equals(errorCode)) {
                                    authenticate(appUuid, operation, callback, executor);
                                    return;
                                }
                                else {
                                    Logger.e(TAG, "Unexpected response while refreshing access token");
                                }
                            }
                            handleErrorResponse(operation, callback, response, httpCode, e);
                        }
                        else {
                            Logger.i(TAG, "Successfully refreshed the access token");
                            // Only the access token is saved from a refresh answer; the stored
                            // refresh token is left as it was.
                            CredentialManager.saveAccessToken(root);
                            if(executor != null) {
                                // The retry gets a null executor, so a second 401 after a refresh
                                // cannot trigger another refresh/login replay. This bounds the
                                // loop to one refresh; the caller then gets the 401.
                                executor.run(new CustomFutureCallback(appUuid, operation, callback, null));
                            }
                            else {
                                handleErrorResponse(operation, callback, response, 401, e);
                            }
                        }
                    }
                };
                com.koushikdutta.ion.builder.Builders.Any.B ionBuilder = Ion.with(AirFoxMobileSdk.api().context()).load(Method.POST.name(), endPoint);
                doPost(ionBuilder, json, futureCallback);
            }
        });
    }

    /**
     * Runs the POST synchronously by blocking on the Ion future, so the callback fires on this
     * thread before the method returns. Ion request logging is verbose only in debug mode. Both
     * checked exceptions of get() are passed on with a null response.
     */
    private void doPost(Builders.Any.B ionBuilder, JsonObject json, FutureCallback<com.koushikdutta.ion.Response<JsonObject>> futureCallback) {
        try {
            com.koushikdutta.ion.Response<JsonObject> response = ionBuilder
                    .setLogging("airfox", Logger.debugLogging() ? Log.DEBUG : Log.ERROR)
                    .setJsonObjectBody(json)
                    .asJsonObject()
                    .withResponse()
                    .get();

            futureCallback.onCompleted(null, response);
        }
        catch (InterruptedException e) {
            futureCallback.onCompleted(e, null);
        }
        catch (ExecutionException e) {
            futureCallback.onCompleted(e, null);
        }
    }

    /**
     * Same as doPost but with a JSON array body; the answer is still parsed as a JSON object.
     */
    private void doPostArray(Builders.Any.B ionBuilder, JsonArray json, FutureCallback<com.koushikdutta.ion.Response<JsonObject>> futureCallback) {
        try {
            com.koushikdutta.ion.Response<JsonObject> response = ionBuilder
                    .setLogging("airfox", Logger.debugLogging() ? Log.DEBUG : Log.ERROR)
                    .setJsonArrayBody(json)
                    .asJsonObject()
                    .withResponse()
                    .get();

            futureCallback.onCompleted(null, response);
        }
        catch (InterruptedException e) {
            futureCallback.onCompleted(e, null);
        }
        catch (ExecutionException e) {
            futureCallback.onCompleted(e, null);
        }
    }


    /**
     * Same blocking pattern as doPost, with no request body.
     */
    private void doGet(Builders.Any.B ionBuilder, FutureCallback<Response<JsonObject>> futureCallback) {
        try {
            Response<JsonObject> response = ionBuilder
                    .setLogging("airfox", Logger.debugLogging() ? Log.DEBUG : Log.ERROR)
                    .asJsonObject()
                    .withResponse()
                    .get();

            futureCallback.onCompleted(null, response);
        }
        catch (InterruptedException e) {
            futureCallback.onCompleted(e, null);
        }
        catch (ExecutionException e) {
            futureCallback.onCompleted(e, null);
        }
    }

    /**
     * Extracts the server's 401 reason. Example:
     * {"error":{"code":"401","errorCode":"access_token_invalid"}} gives "access_token_invalid".
     * errorCode is returned only when the nested code equals the string "401"; otherwise the
     * result is null, which callers treat as no recognised code.
     */
    private String get401ErrorCode(JsonObject root) {
        JsonObject jError = null;
        if(root != null && root.has("error")) {
            jError = root.get("error").getAsJsonObject();
        }
        String errorCode = Utility.getString(jError, "code", null);
        return "401".equals(errorCode) ? Utility.getString(jError, "errorCode", null) : null;
    }

    private void logResponse(String operation, int httpCode, JsonObject root) {
        if(Logger.debugLogging()) {
            Logger.i(TAG, operation + ".httpCode: "+httpCode);
            if (root != null) {
                String response = cleanString(root.toString());
                Logger.i(TAG, operation + ".response: "+ response);
            }
        }
    }

    /**
     * Masks secret values before logging. Example: {"auth_secret":"abc","x":1} becomes
     * {"auth_secret":"***","x":1}. The pattern matches only the compact "key":"value" form with no
     * space after the colon, which is what Gson's toString produces.
     */
    private String cleanString(String s) {
        return s == null ? null : s.replaceAll("\"(auth_secret|user_secret|refresh_token)\":\"(.+?)\"", "\"$1\":\"***\"");
    }

    /**
     * Builds the message from the exception message if there is one, otherwise "Null response",
     * otherwise the HTTP code. Example: operation "RegisterFirebaseToken" with httpCode 403 gives
     * "RegisterFirebaseToken failed: 403". Exceptions thrown by the callback are logged and not
     * rethrown.
     */
    private void handleErrorResponse(String operation, EndPointCallback callback, com.koushikdutta.ion.Response<JsonObject> response, int httpCode, Exception e) {
        if (callback != null) {
            StringBuffer errorMsg = new StringBuffer(operation + " failed: ");
            if (e != null) {
                errorMsg.append(e.getMessage());
            }
            else if (response == null) {
                errorMsg.append("Null response");
            }
            else {
                errorMsg.append(httpCode);
            }
            Logger.w(TAG, operation + " failed: " + errorMsg);
            try {
                // Give an error callback
                callback.onError(response != null ? response.getResult() : null, httpCode, errorMsg.toString());
            }
            catch (RemoteException re) {
                Logger.w(TAG, operation + ".onError failed", re);
            }
            catch (Exception re) {
                Logger.w(TAG, operation + ".onError failed", re);
            }
        }
    }

    /**
     * Its name() is passed to Ion as the HTTP verb string.
     */
    private enum Method {
        POST,
        GET
    }

    /**
     * Performs one request and reports to the given callback. It is kept as an object so the same
     * request can be replayed after a login or refresh.
     */
    interface CallExecutor {
        void run(FutureCallback<Response<JsonObject>> futureCallback);
    }

    /**
     * Dispatches a finished request. mCallExecutor is the request to replay on token trouble. It
     * is null for a call already replayed after a refresh; any login started from such a call then
     * ends in a 401 to the caller.
     */
    private class CustomFutureCallback implements FutureCallback<com.koushikdutta.ion.Response<JsonObject>> {

        private final String mAppUuid;
        private final String mOperation;
        private final EndPointCallback mCallback;
        private final CallExecutor mCallExecutor;

        CustomFutureCallback(String appUuid, String operation, EndPointCallback callback, CallExecutor callExecutor) {
            mAppUuid = appUuid;
            mOperation = operation;
            mCallback = callback;
            mCallExecutor = callExecutor;
        }

        @Override
        public void onCompleted(final Exception e, com.koushikdutta.ion.Response<JsonObject> response) {
            DataUsageRecorder.getInstance().stopMonitoring(mOperation);
            if (e != null || response == null) {
                handleErrorResponse(mOperation, mCallback, response, 0, e);
                return;
            }

            HeadersResponse headerResponse = response.getHeaders();
            // A response without headers is treated as 500, which falls into the error branch
            // below.
            int httpCode = headerResponse != null ? headerResponse.code() : 500;
            JsonObject root = response.getResult();
            logResponse(mOperation, httpCode, root);

            switch (httpCode) {
                case 401:
                    String errorCode = get401ErrorCode(root);
                    // A 401 without a recognised error code goes to the caller as an error.
                    if (!Utility.isNullOrEmpty(errorCode)) {
                        if ("refresh_token_invalid".equals(errorCode)) {
                            authenticate(mAppUuid, mOperation, mCallback, mCallExecutor);
                        }
                        else if ("access_token_invalid".equals(errorCode)) {
                            refreshAccessToken(mAppUuid, mOperation, mCallback, mCallExecutor);
                        } else {
                            // Any other recognised 401 code leads to a token refresh, the same as
                            // access_token_invalid.
                            refreshAccessToken(mAppUuid, mOperation, mCallback, mCallExecutor);
                        }
                    }
                    else {
                        handleErrorResponse(mOperation, mCallback, response, httpCode, null);
                    }
                    break;
                default:
                    if (httpCode >= 200 && httpCode <= 299) {
                        // headerResponse is non-null here, because a null one would have produced
                        // 500. A 2xx answer whose Authorization header is exactly REFRESH_TOKEN is
                        // not passed to the caller. Instead the token is refreshed and the request
                        // is sent again, so the server receives it twice.
                        Headers headers = headerResponse.getHeaders();
                        String headerCode = headers != null ? headers.get("Authorization") : "";
                        if ("REFRESH_TOKEN".equals(headerCode)) {
                            refreshAccessToken(mAppUuid, mOperation, mCallback, mCallExecutor);
                        }
                        else if (mCallback != null) {
                            try {
                                mCallback.onSuccess(root, httpCode);
                            }
                            catch (RemoteException re) {
                                Logger.w(TAG, mOperation + ".onSuccess failed", re);
                            }
                            catch (Exception re) {
                                Logger.w(TAG, mOperation + ".onSuccess failed", re);
                            }
                        }
                    } else {
                        if (mCallback != null) {
                            // Answers that are neither 2xx nor 401 report the body's code and
                            // message. Example: {"code":"E12","message":"Bad input"} with status
                            // 400 for operation "Update" gives "Update failed: E12/Bad input".
                            String code = Utility.getString(root, "code", "");
                            String message = Utility.getString(root, "message", "");
                            String errorMsg = mOperation + " failed: " + code + "/" + message;
                            try {
                                mCallback.onError(root, httpCode, errorMsg);
                            }
                            catch (RemoteException re) {
                                Logger.w(TAG, errorMsg, re);
                            }
                        }
                    }
            }
        }
    }
    //endregion

    //region Callback

    /**
     * Defines callback method called after the HTTP call is executed
     */
    public interface EndPointCallback {
        void onSuccess(JsonObject response, int httpCode) throws RemoteException;
        /**
         * httpCode is 0 for transport failures, and response is null when no response was
         * received.
         */
        void onError(JsonObject response, int httpCode, String errorMsg) throws RemoteException;
    }
    //endregion
}
