/*
 * Handles a broadcast carrying an app uuid, package name and download URL, asks the SDK for that
 * app's latest version, and starts an install only when the server's download URL equals the one
 * in the broadcast. The extras are kept in fields so that the asynchronous update callback can
 * read them later. A new broadcast overwrites them.
 */
package com.belmelio.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.belmelio.sdk.core.util.Logger;

public class AppInstallReceiver extends BroadcastReceiver {

    private String mAppUuid;
    private String mPackageName;
    private String mDownloadUrl;

    @Override
    public void onReceive(Context context, Intent intent) {
        mAppUuid = intent.getStringExtra("appUuid");
        mPackageName = intent.getStringExtra("packageName");
        mDownloadUrl = intent.getStringExtra("downloadUrl");
        Logger.i("coresdk", "AppInstallReceiver: " + intent.getAction());
        Logger.i("coresdk", "appUuid: " + mAppUuid);
        Logger.i("coresdk", "packageName: " + mPackageName);
        Logger.i("coresdk", "downloadUrl: " + mDownloadUrl);

        update();
    }

    private void update() {
        try {
            // Failures from the callback and from the remote call are only logged, and nothing
            // retries.
            AirFoxMobileSdk.api().checkUpdate(mAppUuid, new IUpdateCallback.Stub() {

                @Override
                public void latestVersion(int latestVersionCode, String downloadUrl) throws RemoteException {
                    // A null server URL throws NullPointerException here, while a null URL in the
                    // broadcast simply fails the match and is logged.
                    if (downloadUrl.equals(mDownloadUrl)) {
                        AppInstaller.update(mAppUuid, mPackageName, downloadUrl);
                    } else {
                        Logger.w("coresdk", "Can't update because the download urls don't match");
                        Logger.w("coresdk", "Url client side: " + mDownloadUrl);
                        Logger.w("coresdk", "Url server side: " + downloadUrl);
                    }
                }

                @Override
                public void onError(String errorMessage) throws RemoteException {
                    Logger.w("coresdk", "Can't update: " + errorMessage);
                }

            });

        } catch (RemoteException re) {
            Logger.w("coresdk", "Can't update: " + re.getMessage());
        }
    }

}
