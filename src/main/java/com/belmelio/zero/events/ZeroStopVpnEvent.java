package com.belmelio.zero.events;

/**
 * Event that indicates the user's desire to disconnect from the VPN.
 */
public class ZeroStopVpnEvent {

    /**
     * Carries no data. Its type alone tells the subscribed service to stop.
     */
    public ZeroStopVpnEvent() {
    }
}
