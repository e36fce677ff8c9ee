package com.belmelio.zero.events;

/**
 * Event that signals that the VPN connection is now closed.
 */
public class ZeroDisconnectedEvent {

    /**
     * Set once at construction. Posted with APPLICATION_DISCONNECT or USER_BLOCKED.
     */
    private final DisconnectedReasons mReason;

    public DisconnectedReasons getReason() {
        return mReason;
    }

    public ZeroDisconnectedEvent(DisconnectedReasons reason) {
        this.mReason = reason;
    }
}
