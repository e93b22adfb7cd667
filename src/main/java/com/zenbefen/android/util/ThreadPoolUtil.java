/*
 * Two shared static executors: an unbounded cached pool for one-off background work and a
 * two-thread scheduler for delayed tasks. Neither is ever shut down.
 */
package com.zenbefen.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil {
    private static final ExecutorService cached = Executors.newCachedThreadPool();
    /**
     * With two threads, at most two delayed tasks run at the same moment, and the rest wait their
     * turn.
     */
    private static final ScheduledExecutorService scheduled = Executors.newScheduledThreadPool(2);

    public static void executeScheduledThread(Runnable runnable, long delayMs) {
        scheduled.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
    }

    @SuppressWarnings("unchecked")
    public static Future<String> executeCachedThread(Runnable runnable) {
        // The cast is unchecked: the Future of a plain Runnable yields null, not a String.
        return (Future<String>) cached.submit(runnable);
    }

    public static void releaseThreadPool(Future<String> future) {
        if (future != null) {
            // cancel(true) interrupts a running task, but the task only stops if its Runnable
            // reacts to the interruption.
            future.cancel(true);
        }
    }
}
