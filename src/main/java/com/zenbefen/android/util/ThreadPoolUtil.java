package com.zenbefen.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Worker threads for requests, file work and polling. They are daemon threads, so they never
 * keep the process alive.
 */
public class ThreadPoolUtil {
    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "zenbefen-worker");
            t.setDaemon(true);
            return t;
        }
    };
    private static final ExecutorService cached = Executors.newCachedThreadPool(DAEMON);

    public static void executeCachedThread(Runnable runnable) {
        cached.execute(runnable);
    }

    /**
     * Runs runnable now and then every period milliseconds, until releaseThreadPool.
     */
    public static ScheduledExecutorService executeScheduleAtFixedRate(Runnable runnable, long period) {
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor(DAEMON);
        service.scheduleAtFixedRate(runnable, 0, period, TimeUnit.MILLISECONDS);
        return service;
    }

    public static void releaseThreadPool(ScheduledExecutorService service) {
        service.shutdownNow();
    }
}
