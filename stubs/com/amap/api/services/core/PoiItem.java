// Stand-in for AMap's PoiItem: one place found by a search.
package com.amap.api.services.core;

public class PoiItem {

    private final LatLonPoint mPoint;
    private final String mTitle;

    public PoiItem(LatLonPoint point, String title) {
        mPoint = point;
        mTitle = title;
    }

    public LatLonPoint getLatLonPoint() {
        return mPoint;
    }

    public String getTitle() {
        return mTitle;
    }
}
