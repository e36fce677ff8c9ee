/*
 * Receives Firebase token refreshes and hands each new token to the remote core connection, which
 * queues registerFCMToken for the bound service.
 */
package com.belmelio.sdk.core;

import android.os.RemoteException;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.belmelio.sdk.core.util.Logger;

/**
 * FirebaseInstanceIdService that forwards a refreshed FCM token to the
 * AirFox core service.
 *
 * @hide
 */
public class FBMInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.d("airfox", "Refreshed token");
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // forward token to AirFox Core
        try {
            Logger.i("airfox", "Registering firebase token");
            // This only queues a task and returns at once. A RemoteException from the actual
            // remote call is logged inside that task rather than caught here.
            CoreConnectionRemote.getInstance().registerFCMToken("", token);
        }
        catch (RemoteException e) {
            Logger.w("airfox", "Can't register firebase token: " + e.getMessage());
        }
    }

}
