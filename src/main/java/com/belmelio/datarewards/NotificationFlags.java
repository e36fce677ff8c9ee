/*
 * Process-wide push flags; HomeActivity sets pushReceived when a push broadcast arrives.
 */
package com.belmelio.datarewards;

public abstract class NotificationFlags {
    public static boolean pushPending = false;
    public static boolean pushReceived = false;

    /**
     * Clears only pushReceived; pushPending keeps its value.
     */
    public static void resetPushReceived() {
        pushReceived = false;
    }
}
