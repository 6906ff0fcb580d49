// Stand-in for AMap's RegeocodeRoad: a road near the point of a reverse geocode.
package com.amap.api.services.geocoder;

public class RegeocodeRoad {

    private final String mName;

    public RegeocodeRoad(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
