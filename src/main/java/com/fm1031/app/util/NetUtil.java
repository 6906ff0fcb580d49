/*
 * Reports whether the device's active network is connected, and whether it is Wi-Fi, using
 * ConnectivityManager's active NetworkInfo. A missing service or no active network counts as
 * offline. The two-argument check also shows an error toast when offline, so callers can simply
 * return on false.
 */
package com.fm1031.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.alletor.app.R;
import com.fm1031.app.widget.ToastFactory;

/**
 * Network state checks.
 */
public class NetUtil {

    /**
     * True when some network is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Like {@link #isConnected(Context)}, and when offline tells the user so. The view is the one
     * whose tap started the request; it is left as the caller set it.
     */
    public static boolean isConnected(Context context, View trigger) {
        // Delegates to the plain check so both overloads apply the same offline rules.
        boolean connected = isConnected(context);
        if (!connected) {
            ToastFactory.toast(context, R.string.net_error, "error");
        }
        return connected;
    }

    /**
     * True when the active connection is Wi-Fi.
     */
    public static boolean checkIsWifiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Being connected is not enough here: a connected mobile network returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
