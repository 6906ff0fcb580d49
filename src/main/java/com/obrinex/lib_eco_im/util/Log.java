/*
 * Thin front for android.util.Log that writes every message under the single tag ECO_IM. The
 * overloads that take a tag fold it into the text as "tag, msg" and delegate to the tag-less ones,
 * so Log.d("VoiceManager", "x") logs "VoiceManager, x" under ECO_IM. The debug flag gates each
 * call; because it is the constant true, every call reaches the platform log.
 */
package com.obrinex.lib_eco_im.util;

public class Log {

    private static final String TAG = "ECO_IM";
    private static final boolean debug = true;

    public static void d(String tag, String msg) {
        if (debug) d(tag + ", " + msg);
    }

    public static void w(String tag, String msg) {
        if (debug) w(tag + ", " + msg);
    }

    public static void e(String tag, String msg) {
        if (debug) e(tag + ", " + msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (debug) d(tag + ", " + msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (debug) w(tag + ", " + msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (debug) e(tag + ", " + msg, tr);
    }

    public static void d(String msg) {
        if (debug) android.util.Log.d(TAG, msg);
    }

    public static void w(String msg) {
        if (debug) android.util.Log.w(TAG, msg);
    }

    public static void e(String msg) {
        if (debug) android.util.Log.e(TAG, msg);
    }

    public static void d(String msg, Throwable tr) {
        // A null throwable falls back to the two-argument platform call, so callers may pass
        // whatever exception they have, including none.
        if (debug) {
            if (tr == null) {
                android.util.Log.d(TAG, msg);
            } else {
                android.util.Log.d(TAG, msg, tr);
            }
        }
    }

    public static void w(String msg, Throwable tr) {
        if (debug) {
            if (tr == null) {
                android.util.Log.w(TAG, msg);
            } else {
                android.util.Log.w(TAG, msg, tr);
            }
        }
    }

    public static void e(String msg, Throwable tr) {
        if (debug) {
            if (tr == null) {
                android.util.Log.e(TAG, msg);
            } else {
                android.util.Log.e(TAG, msg, tr);
            }
        }
    }
}
