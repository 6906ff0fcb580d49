/*
 * Small AMap helpers: a null check that toasts an error when the map is not ready, and reading a
 * zoom level stored as text in a string resource.
 */
package com.fm1031.app.util.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.fm1031.app.widget.ToastFactory;

/**
 * Map helpers.
 */
public class AMapUtil {

    /**
     * True when the map object exists; otherwise tells the user the map is not ready.
     */
    public static boolean checkReady(Context context, AMap aMap) {
        if (aMap == null) {
            ToastFactory.toast(context, "地图未准备好", "error");
            return false;
        }
        return true;
    }

    /**
     * The zoom level kept as text in the string resource, e.g. "15".
     */
    public static float getMapZoom(Context context, int zoomStrResId) {
        // parseFloat throws NumberFormatException if the resource text is not a number.
        return Float.parseFloat(context.getString(zoomStrResId));
    }
}
