/*
 * Runs SDK REST calls synchronously. getData picks one API call from the task code fixed at
 * construction, reads that call's arguments from params starting at index 1, and waits for the
 * string the SDK's callback delivers. That string then goes through parseJson, which treats
 * params[0] as the model type when it is a Class, trying the model's own parseJson method before
 * falling back to Gson. Failures during the call are logged and turn into a null result.
 */
package galbeza.framework.asyncmanager;

import android.os.RemoteException;

import com.google.gson.Gson;
import com.belmelio.sdk.core.AirFoxMobileSdk;
import com.belmelio.sdk.core.IRestCallback;
import com.belmelio.sdk.core.util.AsyncRunnable;
import com.belmelio.sdk.core.util.Logger;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

import galbeza.framework.exceptionhandler.RestException;

public class AirFoxCoreSdkService extends GenericService {

    private final int mTaskCode;

    public AirFoxCoreSdkService(int taskCode) {
        this.mTaskCode = taskCode;
    }

    @Override
    public Object getData(final Object... params)
            throws JSONException, SQLException, NullPointerException, RestException, ClassCastException {
        // params[0] is always read later as the model type, so an empty call has nothing to
        // describe its result and returns null at once.
        if(params == null || params.length == 0)
            return null;

        String jsonString;
        try {
            // The callback passes its string to finish on the same notifier that run received, and
            // that is how the SDK's answer ends up as the value assigned to jsonString.
            jsonString = AsyncRunnable.wait(new AsyncRunnable<String>() {
                @Override
                protected void run(AtomicReference<String> notifier) throws Exception {

                    RestCallback callback = new RestCallback(this, notifier);
                    // Each case reads a fixed layout of params. For example, code 13 or 14 needs
                    // params[1] to params[5] for getOffers, while code 20 needs only params[1].
                    switch (mTaskCode) {
                        case 10:
                            signup(callback, params);
                            break;
                        case 11:
                            sendOTP(callback, params);
                            break;
                        case 17:
                            exchangeToken(callback, params);
                            break;
                        case 13:
                        case 14:
                            getOffers(callback, params);
                            break;
                        case 15:
                        case 18:
                            getTransactions(callback, params);
                            break;
                        case 16:
                            recharge(callback, params);
                            break;
                        case 19:
                            sendFCMToken(callback, params);
                            break;
                        case 20:
                            getBalance(callback, params);
                            break;
                        case 21:
                            getRedeemedOffers(callback, params);
                            break;
                        case 22:
                            registerClick(callback, params);
                            break;
                    }

                }
            });
        } catch (Exception e) {
            // Any exception raised while waiting is swallowed here, so callers see null both for a
            // missing params array and for a failed call.
            Logger.e("airfox", "Datarewards call failed", e);
            return null;
        }

        // Error text from onError reaches this point the same way as a success body, so it is also
        // parsed against params[0].
        return parseJson(jsonString, params[0]);
    }

    /**
     * If modelClazz is not a Class, for example the String "x", the raw response string is
     * returned unchanged.
     */
    private Object parseJson(String responseString, Object modelClazz) {
        Object parsedResponse = responseString;
        if (modelClazz instanceof Class) {
            Class clazz = (Class) modelClazz;
            try {
                // getDeclaredMethod only finds a parseJson(String) declared on clazz itself, not
                // one inherited from a superclass, and newInstance needs an accessible no-argument
                // constructor.
                Method m = clazz.getDeclaredMethod("parseJson", String.class);
                Object model = clazz.newInstance();
                parsedResponse = m.invoke(model, responseString);
            } catch (Exception e) {
                Logger.i("airfox", "Custom json parsing failed: " + e.getMessage());
                // Any failure in the custom path, whether a missing method, a failed instantiation
                // or an exception inside parseJson, falls back to Gson mapping the same string
                // onto clazz.
                parsedResponse =  new Gson().fromJson(responseString, clazz);
            }
        }

        return parsedResponse;
    }

    private void signup(RestCallback callback, Object... params) throws RemoteException {
        // The argument order differs between the two sides: params gives packageName before mdn,
        // but the SDK call takes mdn before packageName.
        String appUuid = (String) params[1];
        String packageName = (String) params[2];
        String mdn = (String) params[3];
        AirFoxMobileSdk.api()
                .signup(appUuid, mdn, packageName, callback);
    }

    private void sendOTP(RestCallback callback, Object... params) throws RemoteException {
        String appUuid = (String) params[1];
        String pin = (String) params[2];
        AirFoxMobileSdk.api().sendOTP(appUuid, pin, callback);
    }

    private void exchangeToken(RestCallback callback, Object... params) throws RemoteException {
        String appUuid = (String) params[1];
        AirFoxMobileSdk.api().exchangeToken(appUuid, callback);
    }

    private void getOffers(RestCallback callback, Object... params) throws RemoteException {
        String appUuid = (String) params[1];
        String googleAdId = (String) params[2];
        String googleAdIdTracking = (String) params[3];
        String locale = (String) params[4];
        // The cast unboxes params[5], so it must hold an Integer; a null here would throw when
        // unboxed.
        int page = (int) params[5];
        AirFoxMobileSdk.api().getOffers(appUuid, googleAdId,
                googleAdIdTracking, locale, page, callback );
    }

    private void getTransactions(RestCallback callback, Object... params) throws RemoteException {
        String appUuid = (String) params[1];
        int page = (int) params[2];
        AirFoxMobileSdk.api().getTransactions(appUuid, page, callback);
    }

    private void recharge(RestCallback callback, Object... params) throws RemoteException {
        String appUuid = (String) params[1];
        int amount = (int) params[2];
        AirFoxMobileSdk.api().recharge(appUuid, amount, callback);
    }

    private void sendFCMToken(RestCallback callback, Object... params) throws RemoteException {
        String appUuid = (String) params[1];
        String token = (String) params[2];
        AirFoxMobileSdk.api().sendFCMToken(appUuid, token, callback);
    }

    private void getBalance(RestCallback callback, Object... params) throws RemoteException {
        String appUuid = (String) params[1];
        AirFoxMobileSdk.api().getBalance(appUuid, callback);
    }

    private void getRedeemedOffers(RestCallback callback, Object... params) throws RemoteException {
        String appUuid = (String) params[1];
        AirFoxMobileSdk.api().getRedeemedOffers(appUuid, callback);
    }

    private void registerClick(RestCallback callback, Object... params) throws RemoteException {
        String appUuid = (String) params[1];
        String provider = (String) params[2];
        String title = (String) params[3];
        String offerId = (String) params[4];
        String teaser = (String) params[5];
        // Every value from params[2] to params[8] must be a String or null, because each one is
        // cast before the call.
        String payout = (String) params[6];
        String timeToPayout = (String) params[7];
        String thumbnail = (String) params[8];
        AirFoxMobileSdk.api().registerClick(appUuid, provider, title, offerId, teaser,
                payout, timeToPayout, thumbnail, callback);
    }


    /**
     * An AIDL Stub, so the SDK can invoke it through a binder. Both outcomes complete the same
     * runnable, which means the waiting call in getData ends on either one.
     */
    private static class RestCallback extends IRestCallback.Stub {
        private final AsyncRunnable<String> mRunnable;
        private final AtomicReference<String> mNotifier;

        RestCallback(AsyncRunnable<String> runnable, AtomicReference<String> notifier) {
            this.mRunnable = runnable;
            this.mNotifier = notifier;
        }

        @Override
        public void onSuccess(String jsonString) throws RemoteException {
            mRunnable.finish(mNotifier, jsonString);
        }

        @Override
        public void onError(String e) throws RemoteException {
            // The error text is delivered as the result instead of an exception, so getData cannot
            // tell it apart from a response body.
            mRunnable.finish(mNotifier, e);
        }
    }
}
