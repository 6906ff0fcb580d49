/*
 * Gives the current time as a compact stamp to the second for file names, or as epoch
 * milliseconds.
 */
package com.fm1031.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for file names.
 */
public class MyTime {

    /**
     * The current time to the second, e.g. "20160301142530".
     */
    public static String getCurTime() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * Milliseconds since 1970.
     */
    public static long getTimStamp() {
        return System.currentTimeMillis();
    }
}
