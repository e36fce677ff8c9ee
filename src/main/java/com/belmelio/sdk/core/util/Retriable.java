/*
 * Calls call up to mNrOfTries times, stopping when handle accepts a result; subclasses override
 * call, and optionally handle and delay.
 */
package com.belmelio.sdk.core.util;

/**
 * Callable-like task, which supports x number of tries
 * @param <I>
 * @param <R>
 */
public abstract class Retriable<I, R> {

    private final int mNrOfTries;

    public Retriable(int nrOfTries) {
        mNrOfTries = nrOfTries;
    }

    public final R execute(I input) {

        R result = null;
        // With nrOfTries of zero or less nothing runs and null is returned; after an exception the
        // previous result, or null, is kept.
        for (int intTry = 1; intTry <= mNrOfTries; intTry++) {

            boolean lastTry = (intTry == mNrOfTries);
            try {
                result = call(input);
                boolean ok = handle(result, lastTry);
                if (ok){
                    break;
                } // else retry
                if (!lastTry) {
                    delay(intTry);
                }
            } catch (Exception e) {
                handle(e, lastTry);
                if (!lastTry) {
                    delay(intTry);
                }
            }
        }
        return result;
    }

    protected boolean handle(R result, boolean lastTry) {
        return true;
    }

    protected void handle(Exception e, boolean lastTry) {
    }

    // Exponential backoff: 2^nrOfTry seconds
    protected void delay(int nrOfTry) {
        // Waits follow failed tries except the last: with 3 tries, 2 s after try 1 and 4 s after
        // try 2.
        long delay = Math.round(1000d*Math.pow(2, nrOfTry));
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
        }
    }

    protected abstract R call(final I input) throws Exception;
}
