// Stand-in for AMap's RouteSearch: with no road data, a driving route is the straight line from start to
// target (its length the great-circle distance), answered on the main thread with code 0; a query missing
// either end answers with an error code and no result.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteSearch {

    /** The code a search answers with when the query lacks a start or a target. */
    private static final int ERROR_INVALID_PARAMETER = 1901;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener mListener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        mListener = listener;
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                LatLonPoint from = query.mFromAndTo.mFrom;
                LatLonPoint to = query.mFromAndTo.mTo;
                if (from == null || to == null) {
                    mListener.onDriveRouteSearched(null, ERROR_INVALID_PARAMETER);
                    return;
                }
                float distance = AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude()),
                        new LatLng(to.getLatitude(), to.getLongitude()));
                List<DrivePath> paths = new ArrayList<DrivePath>();
                paths.add(new DrivePath(Arrays.asList(from, to), distance));
                mListener.onDriveRouteSearched(new DriveRouteResult(from, to, paths), 0);
            }
        });
    }

    public static class FromAndTo {
        final LatLonPoint mFrom;
        final LatLonPoint mTo;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            mFrom = from;
            mTo = to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo mFromAndTo;
        final int mMode;

        /**
         * passedBy, avoidPolygons and avoidRoad are ignored and mode is kept but never read, so
         * unlike AMap no waypoint, avoided area, avoided road or driving strategy shapes the
         * route.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            mFromAndTo = fromAndTo;
            mMode = mode;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }
}
