package com.belmelio.sdk.core.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Turns a call that answers through a callback into a blocking one: {@link #wait(AsyncRunnable)}
 * starts the call and blocks the calling thread until the callback hands its value to
 * {@link #finish(AtomicReference, Object)}, or the time-out passes.
 */
public abstract class AsyncRunnable<T> {

    private static final long TIMEOUT_SECONDS = 60;

    /**
     * Counts down once, so each instance serves a single wait; a second wait would pass straight
     * through.
     */
    private final CountDownLatch mFinished = new CountDownLatch(1);

    protected abstract void run(AtomicReference<T> notifier) throws Exception;

    public void finish(AtomicReference<T> notifier, T value) {
        notifier.set(value);
        mFinished.countDown();
    }

    /**
     * @return the value handed to finish, or null when the call ended without one in time
     */
    public static <T> T wait(AsyncRunnable<T> runnable) throws Exception {
        AtomicReference<T> notifier = new AtomicReference<>();
        // run may call finish on this thread or on another; either way the await below then
        // returns.
        runnable.run(notifier);
        // Whether the await timed out is ignored. After 60 seconds the value is null unless finish
        // ran.
        runnable.mFinished.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        return notifier.get();
    }
}
