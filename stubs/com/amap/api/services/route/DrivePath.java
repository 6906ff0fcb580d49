// Stand-in for AMap's DrivePath: one way to drive, as the points it passes and its length in metres.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DrivePath {

    private final List<LatLonPoint> mPolyline;
    private final float mDistance;

    DrivePath(List<LatLonPoint> polyline, float distance) {
        mPolyline = polyline;
        mDistance = distance;
    }

    public List<LatLonPoint> getPolyline() {
        return mPolyline;
    }

    public float getDistance() {
        return mDistance;
    }
}
