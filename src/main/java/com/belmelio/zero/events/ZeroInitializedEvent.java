package com.belmelio.zero.events;

/**
 * Event that signals that the Af Zero SDK is now initialized.
 */
public class ZeroInitializedEvent {

    /**
     * Holds whether initialization succeeded. It is immutable once the event is built.
     */
    private final boolean mInitialized;

    public boolean isInitialized() {
        return mInitialized;
    }

    public ZeroInitializedEvent(boolean initialized) {
        this.mInitialized = initialized;
    }
}
