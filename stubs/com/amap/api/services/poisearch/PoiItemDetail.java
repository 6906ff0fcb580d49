// Stand-in for AMap's PoiItemDetail (details of one place; nothing in the app asks for them).
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {

    PoiItemDetail(LatLonPoint point, String title) {
        super(point, title);
    }
}
