package com.belmelio.datarewards.offerwall;

/**
 * Told when the offerwall can be shown, or why it can't.
 */
public interface OfferwallListener {
    void onOfferwallReady();

    /**
     * The message is the error text the offerwall network reported.
     */
    void onFailure(String message);
}
