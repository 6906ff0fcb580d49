/*
 * Lazily builds one shared ThreadPoolExecutor under the class lock. It keeps 3 core threads and
 * grows to at most 5 only when the 10-slot queue is full; idle extra threads end after 1 second.
 * When all slots are taken, the oldest queued task is dropped to admit the new one.
 */
package com.fm1031.app.util.thread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyThreadPool {

    private static ThreadPoolExecutor myThreadPool;

    private MyThreadPool() {

    }

    public synchronized static ThreadPoolExecutor createThreadPool() {
        if (myThreadPool == null) {
            myThreadPool = new ThreadPoolExecutor(3, 5, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return myThreadPool;
    }

}
