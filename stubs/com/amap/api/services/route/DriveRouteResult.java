// Stand-in for AMap's DriveRouteResult: the paths found between a start and a target.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Keeps only start, target and paths; AMap's result also gives the taxi cost and the query that
 * produced it.
 */
public class DriveRouteResult {

    private final LatLonPoint mStart;
    private final LatLonPoint mTarget;
    private final List<DrivePath> mPaths;

    DriveRouteResult(LatLonPoint start, LatLonPoint target, List<DrivePath> paths) {
        mStart = start;
        mTarget = target;
        mPaths = paths;
    }

    public LatLonPoint getStartPos() {
        return mStart;
    }

    public LatLonPoint getTargetPos() {
        return mTarget;
    }

    public List<DrivePath> getPaths() {
        return mPaths;
    }
}
