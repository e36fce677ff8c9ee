package com.belmelio.sdk.core;

/**
 * A simple callback that will be used after we try to connect to the Core Service
 */

interface ConnectionCallback {

    void onConnected();

    /**
     * Called instead of onConnected when connecting to the core service fails.
     */
    void onFailed();

}
