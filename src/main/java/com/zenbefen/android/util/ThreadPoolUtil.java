package com.zenbefen.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Worker threads for requests and file work. They are daemon threads, so they never keep the
 * process alive.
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
}
