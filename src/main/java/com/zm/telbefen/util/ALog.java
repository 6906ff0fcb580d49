/*
 * Forwards error and info messages to Android's Log with the same tag and text.
 */
package com.zm.telbefen.util;

import android.util.Log;

/**
 * Log calls of the framework and the app.
 */
public class ALog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
