package com.belmelio.sdk.core;

import android.app.Application;

/**
 * Entry point of the SDK: initialize it once with the app, then reach it through {@link #api()}.
 */
public final class AirFoxMobileSdk {

    /**
     * Null until initialize runs, so api() and everything that reaches the context through it need
     * initialize first. A second call replaces it.
     */
    private static AirFoxMobileApi sApi;

    private AirFoxMobileSdk() {}

    /**
     * @param packageName the package of the app that holds the core service
     * @param debug       whether the staging backends are used
     */
    public static void initialize(Application application, String packageName, boolean debug) {
        sApi = new AirFoxMobileApiImpl(application, debug);
        CoreConnectionLocal.getInstance().connect(packageName, null);
    }

    public static AirFoxMobileApi api() {
        return sApi;
    }
}
