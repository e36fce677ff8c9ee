/*
 * Starts the mobile SDK once per process and keeps the settings it was started with in static
 * fields. init either returns early or copies its arguments into those fields, starts the SDK and
 * marks the process as initialized. The no-argument init replays the stored values. update asks
 * the SDK for the latest version through a remote callback, and processUpdate compares that
 * version with the installed one and asks the SDK to install the newer build.
 */
package com.belmelio.datarewards;

import android.app.Application;
import android.os.RemoteException;

import com.belmelio.sdk.core.AirFoxMobileSdk;
import com.belmelio.sdk.core.IUpdateCallback;
import com.belmelio.sdk.core.util.AppUtil;
import com.belmelio.sdk.core.util.Logger;

import io.reactivex.SingleEmitter;

import java.util.concurrent.atomic.AtomicBoolean;

public class DataInitializer {
    private static final String TAG = "airfox";

    /**
     * Set once init has started the SDK.
     */
    private static AtomicBoolean sInitialized = new AtomicBoolean(false);
    /**
     * Guards against re-entry: only the first caller past getAndSet proceeds, callers while it
     * runs just get a new RewardsData.
     */
    private static AtomicBoolean sBeingInitialized = new AtomicBoolean(false);
    private static Application sApplication;
    private static String sPackageName;
    private static String sAppUuid;
    private static String sUserName;
    private static String sUserSecret;
    private static String sMdn;
    private static String sSimCardId;
    /**
     * Reads false until a full init stores the caller's value; getAppUuid likewise returns null
     * until then.
     */
    private static boolean sAllowData = false;
    private static boolean sDebugBuild;

    public static boolean allowData() {
        return sAllowData;
    }

    public static String getAppUuid() {
        return sAppUuid;
    }

    public static Data init(
            Application application,
            String packageName,
            String appUuid,
            String userName,
            String userSecret,
            String mdn,
            String simcardId,
            boolean allowData,
            boolean debugBuild
    ) {
        // A concurrent call returns at once, and the flag is not cleared on this path.
        if (sBeingInitialized.getAndSet(true)) {
            return new RewardsData();
        }
        // Calls after a completed init do not start the SDK again; they release the guard, post an
        // empty notification event and return.
        if (sInitialized.get()) {
            sBeingInitialized.set(false);
            NotificationEvent.postEmpty();
            return new RewardsData();
        }
        // Stored so that the no-argument init can repeat this call with the same values.
        sApplication = application;
        sPackageName = packageName;
        sAppUuid = appUuid;
        sUserName = userName;
        sUserSecret = userSecret;
        sMdn = mdn;
        sSimCardId = simcardId;
        sAllowData = allowData;
        sDebugBuild = debugBuild;
        // Once the SDK is started, a second init takes the already-initialized branch.
        AirFoxMobileSdk.initialize(application, packageName, debugBuild);
        // Initialized is set before the guard is released, so a call that arrives right after the
        // release takes the already-initialized branch and does not start the SDK a second time.
        sInitialized.set(true);
        sBeingInitialized.set(false);
        return new RewardsData();
    }

    /**
     * After one completed init, this replay only posts the empty notification event, because it
     * takes the already-initialized branch.
     */
    public static void init() {
        init(
                sApplication,
                sPackageName,
                sAppUuid,
                sUserName,
                sUserSecret,
                sMdn,
                sSimCardId,
                sAllowData,
                sDebugBuild);
    }

    public static boolean isInitialized() {
        return sInitialized.get();
    }

    private static void processUpdate(int remoteVersion, String url) {
        int installedVersion = AppUtil.appVersionCode();
        Logger.i(TAG, "Latest remote version: " + remoteVersion + ", installed version: " + installedVersion);
        // An install needs both a strictly higher remote version and a non-null URL. For example,
        // remote 12 against installed 11 with a URL installs, while 11 against 11, or a null URL,
        // only logs.
        if (remoteVersion > installedVersion && url != null) {
            Logger.i(TAG, " --> updating");
            // The install targets the package of the SDK's application context, not the
            // sPackageName passed to init.
            String packageName = AirFoxMobileSdk.api().context().getApplicationContext().getPackageName();
            try {
                AirFoxMobileSdk.api().install(getAppUuid(), packageName, url);
            } catch (RemoteException e) {
                Logger.w(TAG, "Can't check update: " + e.getMessage());
            }
        } else {
            Logger.i(TAG, " --> no update needed");
        }
    }

    /**
     * The emitter, when given, always gets UpdateDone, even on error, so subscribers finish either
     * way.
     */
    public static void update(SingleEmitter<Object> emitter) {
        try {
            AirFoxMobileSdk.api().checkUpdate(getAppUuid(), new IUpdateCallback.Stub() {
                @Override
                public void latestVersion(final int remoteVersion, final String url) {
                    processUpdate(remoteVersion, url);
                    if (emitter != null) {
                        emitter.onSuccess(UpdateDone.INSTANCE);
                    }
                }

                @Override
                public void onError(String error) {
                    if (emitter != null) emitter.onSuccess(UpdateDone.INSTANCE);
                }
            });
        } catch (RemoteException e) {
            Logger.w(TAG, "Can't check update: " + e.getMessage());
            if (emitter != null) emitter.onSuccess(UpdateDone.INSTANCE);
        }
    }

    /**
     * Private marker emitted as the Single's value, so subscribers learn only that the check
     * finished, not its outcome.
     */
    private enum UpdateDone {
        INSTANCE
    }
}
