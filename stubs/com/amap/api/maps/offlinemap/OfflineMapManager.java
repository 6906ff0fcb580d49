// Stand-in for AMap's OfflineMapManager: there is no map data to fetch, so no city is offered, a requested city
// stays in the downloading list (paused or not) until it is removed, and nothing is ever downloaded.
package com.amap.api.maps.offlinemap;

import android.content.Context;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;

public class OfflineMapManager {

    private final ArrayList<OfflineMapCity> mDownloaded = new ArrayList<OfflineMapCity>();
    private final ArrayList<OfflineMapCity> mDownloading = new ArrayList<OfflineMapCity>();

    /**
     * The listener is ignored, so onDownload is never called, while the library's manager reports
     * download progress through it.
     */
    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
    }

    /** The cities offered for download: none, as there is no map data. */
    public ArrayList<OfflineMapCity> getOfflineMapCityList() {
        return new ArrayList<OfflineMapCity>();
    }

    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        return new ArrayList<OfflineMapCity>(mDownloaded);
    }

    public ArrayList<OfflineMapCity> getDownloadingCityList() {
        return new ArrayList<OfflineMapCity>(mDownloading);
    }

    public void downloadByCityName(String cityName) throws AMapException {
        enqueue(cityName, null);
    }

    public void downloadByCityCode(String cityCode) throws AMapException {
        enqueue(null, cityCode);
    }

    private void enqueue(String name, String code) {
        if (name == null && code == null) {
            return;
        }
        for (OfflineMapCity city : mDownloading) {
            if ((name != null && name.equals(city.getCity())) || (code != null && code.equals(city.getCode()))) {
                return;
            }
        }
        mDownloading.add(new OfflineMapCity(name, code, 0));
    }

    /**
     * Empty here; the library's manager pauses the running download.
     */
    public void pause() {
    }

    public void remove(String cityName) {
        removeNamed(mDownloaded, cityName);
        removeNamed(mDownloading, cityName);
    }

    private static void removeNamed(ArrayList<OfflineMapCity> list, String cityName) {
        for (int i = list.size() - 1; i >= 0; i--) {
            String city = list.get(i).getCity();
            if (city != null && city.equals(cityName)) {
                list.remove(i);
            }
        }
    }

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String downName);
    }
}
