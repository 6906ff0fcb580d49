/*
 * Answers connectivity questions from the active network of the system connectivity service, using
 * the application stored by init.
 */
package com.obrinex.lib_eco_im.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * To 网络状态 (client side; the service process has RemoteNetUtils)
 */
public final class LocalNetUtils {

    private static Application sApp;

    private LocalNetUtils() {}

    /**
     * Must run before the queries below, which dereference sApp without a check.
     */
    public static void init(Application app) {
        sApp = app;
    }

    public static boolean isNetAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isAvailable() && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) sApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and a missing active network both make the callers return false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
