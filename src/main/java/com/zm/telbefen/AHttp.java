/*
 * Each queue is built lazily on first use and kept for the life of the process. The synchronized
 * getters make sure each queue is built only once, even when first called from several threads.
 */
package com.zm.telbefen;

import android.content.Context;

import com.zm.telbefen.http.RequestQueue;

/**
 * The app's request queues: one for ordinary API calls and one for multipart uploads, so that a
 * slow upload does not hold up the API calls.
 */
public class AHttp {
    private static RequestQueue sRequestQueue;
    private static RequestQueue sMultiRequestQueue;

    public static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            // Four worker threads are used for API calls.
            sRequestQueue = new RequestQueue(4);
        }
        return sRequestQueue;
    }

    /** The upload queue; the callers pass the application. */
    public static synchronized RequestQueue getMultiRequestQueue(Context context) {
        if (sMultiRequestQueue == null) {
            // Two worker threads are used for uploads.
            sMultiRequestQueue = new RequestQueue(2);
        }
        return sMultiRequestQueue;
    }
}
