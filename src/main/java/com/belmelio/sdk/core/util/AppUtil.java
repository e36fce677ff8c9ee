package com.belmelio.sdk.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belmelio.sdk.core.AirFoxMobileSdk;

/**
 *
 * Utility class for handling application properties like version
 *
 */
public class AppUtil {

    private static String sAppVersion = null;
    private static Integer sAppVersionCode = null;
    private static String sAppName = null;

    /**
     * Returns the application version code
     * @return Application version code
     */
    public static Integer appVersionCode() {

        // Cached for the process lifetime; a null result from a missing package is not cached and
        // is looked up again next time.
        if (sAppVersionCode == null) {
            Context context = AirFoxMobileSdk.api().context();
            sAppVersionCode = appVersionCode(context.getPackageName());
        }
        return sAppVersionCode;
    }

    /**
     * Returns the version code of the given package, or null if it can't be found
     */
    public static Integer appVersionCode(String packageName) {

        Integer appVersionCode = null;
        try {
            Context context = AirFoxMobileSdk.api().context();
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // versionCode is the int field of PackageInfo, boxed here.
            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // When we can't fetch the versionCode, we'll just return null
        }
        return appVersionCode;
    }

    /**
     * Returns a String representing the application version as <i>versionName</i> (<i>versionCode</i>)
     */
    public static String appVersion() {

        // Computed once; e.g. name "1.2" with code 12 gives "1.2 (12)".
        if (sAppVersion == null) {

            PackageInfo packageInfo = null;
            try {

                Context context = AirFoxMobileSdk.api().context();
                PackageManager packageManager = context.getApplicationContext().getPackageManager();
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {

                Logger.e(Logger.LOG_TAG, e.getMessage(), e);
            }

            // If the lookup threw, packageInfo is still null at this point.
            int versionCode = packageInfo.versionCode;
            String versionName = packageInfo.versionName;

            sAppVersion = String.format("%s (%s)", versionName, versionCode);
        }

        return sAppVersion;
    }

    /**
     * Get application name as set in AndroidManifest.xml
     */
    public static String appName(){

        if (sAppName == null) {
            Context context = AirFoxMobileSdk.api().context();
            ApplicationInfo ai = context.getApplicationInfo();

            int stringId = ai.labelRes;
            // labelRes of 0 means the label was given as a literal string rather than a resource.
            sAppName = stringId == 0 ? ai.nonLocalizedLabel.toString() : context.getString(stringId);
        }
        return sAppName;
    }
}
