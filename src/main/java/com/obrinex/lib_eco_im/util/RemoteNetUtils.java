/*
 * Answers connectivity questions from the system ConnectivityManager through a Context stored by
 * init, which must run first. getAvailableNetWorkInfo is the single source: it returns the active
 * network only when it is both available and connected, and isNetAvailable and isWifi are derived
 * from its result.
 */
package com.obrinex.lib_eco_im.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * To 网络统一管理
 *
 */
public final class RemoteNetUtils {

    private static Context sContext;

    private RemoteNetUtils() {}

    public static void init(Context context) {
        sContext = context;
    }

    /**
     * To 检测网络可用性
     *
     * @return true 可用; false 不可用
     */
    public static boolean isNetAvailable() {
        return getAvailableNetWorkInfo() != null;
    }

    /**
     * To 检测是否为Wifi连接方式
     *
     * @return true 是; false 不是
     */
    public static boolean isWifi() {
        boolean isWifi = false;
        NetworkInfo networkInfo = getAvailableNetWorkInfo();
        if (networkInfo != null) {
            isWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }

        return isWifi;
    }

    /**
     * To 获取可使用网络信息
     *
     * @return NetworkInfo | null
     */
    public static NetworkInfo getAvailableNetWorkInfo() {
        NetworkInfo result = null; // 默认为null，表示网络不可用

        // Any failure here, including a null context when init never ran, is logged and reported
        // as no network instead of being thrown.
        try {
            // 获取网络管理器
            ConnectivityManager connMgr = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            //通过ConnectivityManager连接得到NetworkInfo对象，代表的是一种网络，用连接/获取来表示网络的可用性
            result = connMgr.getActiveNetworkInfo();
        } catch (Exception e) {
            Log.e("RemoteNetUtils, getAvailableNetWorkInfo fail", e);
            return null;
        }

        // An active network that exists but is not connected is treated the same as none.
        if (result != null && result.isAvailable() && result.isConnected()) {
            // 网络可用
        } else {
            // 网络不可用
            result = null;
        }

        return result;
    }

}
