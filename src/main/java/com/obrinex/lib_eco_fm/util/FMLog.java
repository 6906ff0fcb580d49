/*
 * Static logging wrapper that writes every message under one fixed tag, except i, which takes the
 * caller's tag. The type-plus-message overloads prefix the message with the type and a comma, then
 * pass it to the single-message forms, which check the debug flag before calling the Android
 * logger.
 */
package com.obrinex.lib_eco_fm.util;

import android.util.Log;

public class FMLog {

    private static final String TAG = "ECO_FM";

    /**
     * Compile-time gate checked by every output method; while it is true all levels are written,
     * and setting it false silences them all.
     */
    private static final boolean debug = true;

    public static void d(String type, String msg) {
        // Joins with ", ", so d("Player", "start") logs "Player, start".
        d(type + ", " + msg);
    }

    public static void w(String type, String msg) {
        w(type + ", " + msg);
    }

    public static void e(String type, String msg) {
        e(type + ", " + msg);
    }

    public static void d(String type, String msg, Throwable throwable) {
        d(type + ", " + msg, throwable);
    }

    public static void w(String type, String msg, Throwable throwable) {
        w(type + ", " + msg, throwable);
    }

    public static void e(String type, String msg, Throwable throwable) {
        e(type + ", " + msg, throwable);
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (debug) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (debug) {
            Log.e(TAG, msg);
        }
    }

    public static void d(String msg, Throwable throwable) {
        if (debug) {
            // A null throwable falls back to the plain call, so no stack trace is requested.
            if (throwable == null) {
                Log.d(TAG, msg);
            } else {
                Log.d(TAG, msg, throwable);
            }
        }
    }

    public static void w(String msg, Throwable throwable) {
        if (debug) {
            if (throwable == null) {
                Log.w(TAG, msg);
            } else {
                Log.w(TAG, msg, throwable);
            }
        }
    }

    public static void e(String msg, Throwable throwable) {
        if (debug) {
            if (throwable == null) {
                Log.e(TAG, msg);
            } else {
                Log.e(TAG, msg, throwable);
            }
        }
    }

    /**
     * Uses the given tag rather than TAG, so these lines do not appear under the shared tag.
     */
    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }
}
