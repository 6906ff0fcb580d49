/*
 * Each method checks the constant debug flag first, so with the flag false every call does
 * nothing.
 */
package com.fm1031.app.util;

/**
 * The app's logger: forwards to android.util.Log under the caller's tag while debug is on.
 */
public class Log {

    /**
     * While this flag is true every call reaches android.util.Log; false silences all of them.
     */
    private static final boolean debug = true;

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null", because android.util.Log rejects null
        // text.
        if (debug) android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (debug) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (debug) android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (debug) android.util.Log.e(tag, String.valueOf(msg));
    }

    /**
     * Only d and e have a Throwable variant; i and w take a message alone.
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (debug) android.util.Log.d(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (debug) android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
