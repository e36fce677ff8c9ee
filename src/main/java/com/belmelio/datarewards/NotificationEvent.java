/*
 * A notification event with a code and a message, created only through the two static posters.
 * postNotification posts it sticky, so later subscribers still get it. postEmpty, with code 0 and
 * a null message, goes only to current subscribers and is not retained.
 */
package com.belmelio.datarewards;

import org.greenrobot.eventbus.EventBus;

public class NotificationEvent {
    private final int code;
    private final String message;

    private NotificationEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    private NotificationEvent() {
        this.code = 0;
        this.message = null;
    }

    public static void postNotification(int code, String message) {
        EventBus.getDefault().postSticky(new NotificationEvent(code, message));
    }

    public static void postEmpty() {
        EventBus.getDefault().post(new NotificationEvent());
    }

    public boolean hasMessage() {
        return message != null;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
