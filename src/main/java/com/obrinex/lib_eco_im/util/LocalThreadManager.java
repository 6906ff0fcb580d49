/*
 * Holds the main-thread Handler and a fixed pool of four worker threads, both created by init; the
 * run methods assume init has already been called and do not check.
 */
package com.obrinex.lib_eco_im.util;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * To 本地线程管理: a small pool for blocking work (http, database, files) and the UI thread handler.
 */
public final class LocalThreadManager {

    private static final int POOL_SIZE = 4;

    private static Handler sUiHandler;
    private static ExecutorService sThreadPool;

    private LocalThreadManager() {}

    public static void init(Application app) {
        sUiHandler = new Handler(Looper.getMainLooper());
        // Threads are named eco_im_pool_1, eco_im_pool_2 and so on from the counter, and are
        // daemons, so they do not keep the JVM alive.
        sThreadPool = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "eco_im_pool_" + mCount.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static void runInThreadPool(Runnable runnable) {
        // Tasks beyond the four running at once wait in the pool's unbounded queue.
        sThreadPool.execute(runnable);
    }

    /**
     * Always posted, also from the UI thread, so results arrive in the order they were posted.
     */
    public static void runInUiThread(Runnable runnable) {
        sUiHandler.post(runnable);
    }
}
