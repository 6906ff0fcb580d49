// Stand-in for AMap's RegeocodeQuery: the point to name and the search radius in metres.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint mPoint;
    private final float mRadius;

    /**
     * latLonType is dropped here, unlike AMap, which keeps it.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        mPoint = point;
        mRadius = radius;
    }

    public LatLonPoint getPoint() {
        return mPoint;
    }

    public float getRadius() {
        return mRadius;
    }
}
