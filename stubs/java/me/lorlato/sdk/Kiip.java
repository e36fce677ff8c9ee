// Stand-in for the Kiip rewards SDK (ad service): sessions and moments answered on the spot, a moment earns a Poptart.
package me.lorlato.sdk;

import android.app.Application;
import android.util.Log;

public class Kiip {

    private static Kiip instance;

    private String userId;

    public static void init(Application application, String appKey, String appSecret) {
        instance = new Kiip();
        Log.i("Kiip", "initialized with app key " + appKey + " and secret " + appSecret);
    }

    /**
     * Null until init.
     */
    public static Kiip getInstance() {
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void startSession(Callback callback) {
        Log.i("Kiip", "session started for " + userId);
        callback.onFinished(this, null);
    }

    public void endSession(Callback callback) {
        Log.i("Kiip", "session ended for " + userId);
        callback.onFinished(this, null);
    }

    public void saveMoment(String momentId, Callback callback) {
        Log.i("Kiip", "moment " + momentId + " saved for " + userId);
        // Every saved moment earns a Poptart and onFailed is never called in this stub, unlike the
        // Kiip SDK, where a moment may bring no Poptart or fail.
        callback.onFinished(this, new Poptart(momentId));
    }

    public interface Callback {
        void onFailed(Kiip kiip, Exception exception);

        void onFinished(Kiip kiip, Poptart poptart);
    }
}
