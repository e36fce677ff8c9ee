/*
 * Static holder for the event bus, defaulting to the EventBus default instance. setEventBus
 * affects only later getBus calls, so holders of an earlier reference keep the old bus.
 */
package com.belmelio.zero;

import org.greenrobot.eventbus.EventBus;

public class ZeroBus {

    private static EventBus sEventBus = EventBus.getDefault();


    public static EventBus getBus() {
        return sEventBus;
    }

    public static void setEventBus(final EventBus eventBus) {
        sEventBus = eventBus;
    }
}
