/*
 * Runs tasks one at a time on a single named worker thread, or inline when the caller already is
 * that thread. The thread name links the two: the factory names each worker mThreadName and submit
 * compares the current thread's name against it.
 */
package com.belmelio.sdk.core.util;

import com.belmelio.sdk.core.AirFoxMobileSdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * ExecutorService only for use when we don't care about concurrency (ie never run two tasks parallel)
 * Avoids using synchronized keyword and such
 */
public class ReentrantExecutorService {

    private static int sCount = 0;
    /**
     * Per-instance serial from a static counter, used only in debug log names such as name.0.
     */
    private final int mCount = sCount++;

    private String mThreadName;
    private ExecutorService mExecutor;

    public ReentrantExecutorService(String threadName) {

        mThreadName = threadName;

        mExecutor = Executors.newFixedThreadPool(1, new ThreadFactory() {

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setName(threadName);
                return thread;
            }
        });
    }

    /**
     * Runs the given runnable directly when called from the executor's own thread, otherwise submits it
     */
    public void submit(final Runnable runnable) {
        // A thread with the same name counts as the worker, so a task submitted from a running
        // task executes at once rather than queuing behind it.
        boolean needsNewThread = needsNewThread();

        Runnable theRunnable = runnable;
        if (AirFoxMobileSdk.api().debug()){
            theRunnable = new Runnable() {
                @Override
                public void run() {
                    String logThreadName = mThreadName+"."+mCount;
                    int hash = runnable.hashCode();
                    String status = needsNewThread?"new thread":"current thread";
                    Logger.i(Logger.LOG_TAG_THREADS, logThreadName+".Starting ("+status+"):   "+hash);
                    runnable.run();
                    Logger.i(Logger.LOG_TAG_THREADS, logThreadName+".Terminated ("+status+"): "+hash);
                }
            };
        }


        if (needsNewThread) {
            // The returned Future is not kept, so an exception from the task stays inside it.
            mExecutor.submit(theRunnable);
        } else {
            theRunnable.run();
        }
    }

    private boolean needsNewThread (){
        return !Thread.currentThread().getName().equals(mThreadName);
    }

}
