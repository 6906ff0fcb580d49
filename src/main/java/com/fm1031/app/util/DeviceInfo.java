/*
 * Joins the Build constants and the current display metrics with commas. The size follows the
 * current orientation, so width and height swap in landscape.
 */
package com.fm1031.app.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Describes the device for the server.
 */
public class DeviceInfo {

    /**
     * Maker, model, Android version and screen size, e.g. "Google,Pixel,Android 9,1080x1920".
     */
    public static String getMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Build.MANUFACTURER + "," + Build.MODEL + ",Android " + Build.VERSION.RELEASE + ","
                + dm.widthPixels + "x" + dm.heightPixels;
    }
}
