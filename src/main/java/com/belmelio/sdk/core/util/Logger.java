/*
 * Wraps android.util.Log with a shared switch and tag truncation. Verbose through warning messages
 * print only when debug logging is enabled and Log.isLoggable allows the tag; error messages skip
 * the switch and depend on isLoggable alone. Every call first passes its tag through checkTag and
 * its message to cacheEntry. startLog and endLog pair up by method name through the timeMillis
 * table to report elapsed seconds.
 */
package com.belmelio.sdk.core.util;

import android.util.Log;

import java.util.Collection;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Abstract class with static members to facilitate Android logging
 */

abstract public class Logger {

    public static final String LOG_TAG = "airfox";
    public static final String LOG_TAG_THREADS = LOG_TAG+"_threads";
    @SuppressWarnings("unused")
    public static final String LOG_TAG_MONITORING = LOG_TAG+"_monitor";

    /**
     * Process-wide switch set by enableDebugLogging; it starts off, so only errors can print until
     * it is turned on.
     */
    private static boolean sDebugLoggingEnabled = false;

    private static Hashtable<String, Long> timeMillis = new Hashtable<String, Long>();
    /**
     * Returned directly by getLoggedEntries; cacheEntry adds nothing to it, so it stays empty.
     */
    private static ConcurrentLinkedQueue<String> logEntries = new ConcurrentLinkedQueue<String>();

    public static void enableDebugLogging(boolean enable) {
        sDebugLoggingEnabled = enable;
    }

    public static boolean debugLogging() {
        return sDebugLoggingEnabled;
    }

    /**
     * get the entries logged due to logging method calls so far, if logging caching is enabled
     */
    public static Collection<String> getLoggedEntries() {
        // Returns the live queue itself rather than a copy.
        return logEntries;
    }

    public static void v(String tag , String msg) {
        tag = checkTag(tag);
        cacheEntry(tag, msg);
        if (debugLogging() && Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, Object caller, String msg) {

        tag = checkTag(tag);
        cacheEntry(tag, msg);
        if (debugLogging() && Log.isLoggable(tag, Log.VERBOSE)) {
            // The caller's simple class name is prefixed only when the message is printed; the
            // cached entry gets the bare message.
            msg = caller.getClass().getSimpleName() + ": " + msg;
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        tag = checkTag(tag);
        cacheEntry(tag, msg);
        if (debugLogging() && Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, Object caller, String msg) {

        tag = checkTag(tag);
        cacheEntry(tag, msg);
        if (debugLogging() && Log.isLoggable(tag, Log.DEBUG)) {
            msg = caller.getClass().getSimpleName() + ": " + msg;
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        tag = checkTag(tag);
        cacheEntry(tag, msg);
        if (debugLogging() && Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, Object caller, String msg) {

        tag = checkTag(tag);
        cacheEntry(tag, msg);
        if (debugLogging() && Log.isLoggable(tag, Log.INFO)) {
            msg = caller.getClass().getSimpleName() + ": " + msg;
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        tag = checkTag(tag);
        cacheEntry(tag, msg);
        if (debugLogging() && Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable e) {
        tag = checkTag(tag);
        cacheEntry(tag, msg);
        if (debugLogging() && Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, msg, e);
        }
    }

    public static void e(String tag, String msg) {

        tag = checkTag(tag);
        cacheEntry(tag, msg);
        // Errors ignore the debug switch, so they reach the log whenever isLoggable allows.
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {

        tag = checkTag(tag);
        cacheEntry(tag, msg);
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, msg, e);
        }
    }

    public static void startLog(String tag, String methodName) {

        long millis = System.currentTimeMillis();
        // Start time is keyed by method name alone, so a second startLog with the same name before
        // endLog overwrites the first.
        timeMillis.put(methodName, Long.valueOf(millis));

        tag = checkTag(tag);
        i(tag, "----------------------------------------------------------------------------------------");
        i(tag, "Starting " + methodName + "()");
        i(tag, "----------------------------------------------------------------------------------------");
    }

    public static void endLog(String tag, String methodName) {

        // Locks the table so the check, read and remove act as one step; Hashtable's own put in
        // startLog takes the same lock.
        synchronized (timeMillis) {
            boolean keyFound = timeMillis.containsKey(methodName);
            // Without a matching startLog the start is now, so the reported time is about 0
            // seconds.
            long startMillis = keyFound ? timeMillis.get(methodName).longValue() : System.currentTimeMillis();

            tag = checkTag(tag);
            i(tag, "----------------------------------------------------------------------------------------");
            // Milliseconds become seconds by dividing by 1000 as a float; a start of 1000 and an
            // end of 3500 prints 2.5 seconds.
            i(tag, methodName + "() took: " + (System.currentTimeMillis() - startMillis) / (float)1000.0 + " seconds");
            i(tag, "----------------------------------------------------------------------------------------");

            if (keyFound) {
                timeMillis.remove(methodName);
            }
        }
    }

    private static String checkTag(String tag) {
        // Tags longer than 23 characters are cut because Log.isLoggable rejects them on older
        // Android versions; "airfox_threads" has 14 and passes unchanged.
        return tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    // Caching of log entries is disabled
    private static void cacheEntry(String tag, String msg) {
    }

}
