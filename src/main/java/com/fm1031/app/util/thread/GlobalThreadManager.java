/*
 * Holds two static executors shared by the whole app: a cached pool for background work and a
 * Handler bound to the main looper. init must run before any other method, because each one
 * dereferences a field that only init sets; calling one earlier throws NullPointerException.
 */
package com.fm1031.app.util.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app-wide background pool and the main-thread handler. init runs in BaseApp before
 * anything posts work.
 */
public class GlobalThreadManager {

    private static Handler uiHandler;
    private static ExecutorService threadPool;

    public static void init(Context app) {
        uiHandler = new Handler(Looper.getMainLooper());
        // A cached pool starts threads on demand and reuses idle ones, so it puts no upper bound
        // on concurrent tasks.
        threadPool = Executors.newCachedThreadPool();
    }

    public static Handler getUiThreadHandler() {
        return uiHandler;
    }

    public static void runInThreadPool(Runnable r) {
        threadPool.execute(r);
    }

    public static void runInUiThread(Runnable r) {
        uiHandler.post(r);
    }

    public static void runInUiThreadDelayed(Runnable r, int delayMillis) {
        uiHandler.postDelayed(r, delayMillis);
    }

    /**
     * Running tasks finish; nothing new is accepted.
     */
    public static void shutdownThreadPool() {
        // After shutdown, runInThreadPool hands work to a pool that rejects it; only another init
        // call installs a new pool.
        threadPool.shutdown();
    }
}
