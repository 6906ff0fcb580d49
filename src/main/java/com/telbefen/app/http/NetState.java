/*
 * Broadcast receiver that drives offline map downloads from connectivity changes. On Wi-Fi it
 * resumes the first city still in the downloading list, and on mobile data it pauses downloading
 * when that list is non-empty. With neither connected it only logs. Wi-Fi is checked first, so it
 * wins when both report connected.
 */
package com.telbefen.app.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.fm1031.app.activity.rout.OfflineMapHelper;
import com.fm1031.app.util.Log;

import java.util.ArrayList;

public class NetState extends BroadcastReceiver {
    public static final String TAG = "NetState";

    @Override
    public void onReceive(Context con, Intent arg1) {
        // Either mobile or wifi NetworkInfo may be missing; getNetworkInfo may return null on
        // devices without that network type.
        ConnectivityManager manager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected()) {
            Log.e(TAG, "wifi连接");
            OfflineMapManager OfflineMapManager  = OfflineMapHelper.getInstance().getOfflineMapManager();
            ArrayList<OfflineMapCity> loadList=OfflineMapManager.getDownloadingCityList();
            // Each broadcast passes only one city to downloadByCityCode: the first in the list.
            if(loadList!=null&&loadList.size()>0){
                try {
                    OfflineMapManager.downloadByCityCode(loadList.get(0).getCode());
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }

        } else if (mobile != null && mobile.isConnected()) {
            OfflineMapManager OfflineMapManager  = OfflineMapHelper.getInstance().getOfflineMapManager();
            ArrayList<OfflineMapCity> loadList=OfflineMapManager.getDownloadingCityList();
            if(loadList!=null&&loadList.size()>0){
                // pause is called only when some city is downloading, so an idle manager is left
                // as it is.
                OfflineMapManager.pause();
            }
            Log.e(TAG, "手机连接");
        } else {
            Log.e(TAG, "网络断开");
        }
    }
}
