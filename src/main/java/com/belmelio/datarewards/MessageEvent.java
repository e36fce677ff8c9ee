/*
 * A sticky event-bus message, created only through postMessage or postEmpty. postEmpty carries a
 * null message, so hasMessage reports false.
 */
package com.belmelio.datarewards;

import org.greenrobot.eventbus.EventBus;

public class MessageEvent {
    private final String message;

    private MessageEvent(String message) {
        this.message = message;
    }

    private MessageEvent() {
        this.message = null;
    }

    public static void postMessage(String message) {
        // A sticky post replaces the bus's retained MessageEvent, and sticky subscribers that
        // register later still receive it.
        EventBus.getDefault().postSticky(new MessageEvent(message));
    }

    public static void postEmpty() {
        EventBus.getDefault().postSticky(new MessageEvent());
    }

    public boolean hasMessage() {
        return message != null;
    }

}
