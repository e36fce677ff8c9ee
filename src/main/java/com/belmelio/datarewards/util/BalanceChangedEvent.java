/*
 * Publishes a balance amount on the default EventBus; only post can build the event, widening its
 * long amount to float.
 */
package com.belmelio.datarewards.util;

import org.greenrobot.eventbus.EventBus;

public class BalanceChangedEvent {

    private final float amount;

    private BalanceChangedEvent(float amount) {
        this.amount = amount;
    }

    public static void post(long amount){
        EventBus.getDefault().post(new BalanceChangedEvent(amount));
    }
    public float getAmount() {
        return amount;
    }
}
