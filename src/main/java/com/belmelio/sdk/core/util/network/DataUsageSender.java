package com.belmelio.sdk.core.util.network;

/**
 * Receives the recorded data usage per day and service.
 */
public interface DataUsageSender {

    /**
     * Called once per past day and service; when is the start of that day in ms.
     */
    void sendEvents(long when, String serviceTag, long rx, long tx);
}
