/*
 * update blocks while Ion writes the APK to cache/updates/<packageName>.apk, and on success opens
 * the system installer for it through the SDK's FileProvider. Any download failure schedules a
 * broadcast to AppInstallReceiver one hour later carrying the same appUuid, packageName and
 * downloadUrl.
 */
package com.belmelio.sdk.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.belmelio.sdk.core.util.Logger;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.File;
import java.io.IOException;

/**
 * Downloads a newer APK of the app and hands it to the system installer. A failed download (an
 * error or an answer other than 2xx) is tried again later by {@link AppInstallReceiver}, which
 * first checks that it is still the latest.
 */
final class AppInstaller {

    private static final long RETRY_DELAY_MILLIS = AlarmManager.INTERVAL_HOUR;

    private AppInstaller() {}

    static void update(String appUuid, String packageName, String downloadUrl) {
        Context context = AirFoxMobileSdk.api().context();
        // One file per package, overwritten by each download.
        File apk = new File(new File(context.getCacheDir(), "updates"), packageName + ".apk");
        apk.getParentFile().mkdirs();
        try {
            // get() waits for the download to finish, so update must not run on the main thread.
            Response<File> download = Ion.with(context).load(downloadUrl).write(apk).withResponse().get();
            if (download.getException() != null) {
                throw download.getException();
            }
            // A 404 gives 4 here and is treated like a network error.
            if (download.getHeaders().code() / 100 != 2) {
                throw new IOException("answer " + download.getHeaders().code());
            }
        } catch (Exception e) {
            Logger.w("coresdk", "Can't download update: " + e.getMessage());
            Intent retry = new Intent(context, AppInstallReceiver.class)
                    .putExtra("appUuid", appUuid)
                    .putExtra("packageName", packageName)
                    .putExtra("downloadUrl", downloadUrl);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device. Request code 0 with FLAG_UPDATE_CURRENT keeps a single
            // pending retry, whose extras are replaced by the newest failure.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + RETRY_DELAY_MILLIS,
                    PendingIntent.getBroadcast(context, 0, retry, PendingIntent.FLAG_UPDATE_CURRENT));
            return;
        }
        // The authority must match the FileProvider declared for this package, and the read grant
        // lets the installer open the cached file.
        Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE)
                .setData(FileProvider.getUriForFile(context, context.getPackageName() + ".coresdk.fileprovider", apk))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
