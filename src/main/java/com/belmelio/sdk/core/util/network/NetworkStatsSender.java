/*
 * Receives one finished day's connectivity totals, keyed by the start-of-day millis.
 */
package com.belmelio.sdk.core.util.network;

import com.belmelio.sdk.core.util.InternetUtil;

import java.util.Map;

public interface NetworkStatsSender {
    void sendEvents(long dayMillis, Map<InternetUtil.Connectivity, Long> stats);
}
