package com.belmelio.zero.events;

/**
 * Event that signals that the VPN connection is now established.
 */
public class ZeroConnectedEvent {

    /**
     * Set once at construction. The service always posts INITIAL_CONNECTION.
     */
    private final ConnectedReasons mReason;

    public ConnectedReasons getReason() {
        return mReason;
    }

    public ZeroConnectedEvent(ConnectedReasons reason) {
        mReason = reason;
    }
}
