// Stand-in for AMap's DrivingRouteOverlay: puts the start and end markers and the path's line on the map
// and frames them.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {

    private final AMap mMap;
    private final DrivePath mPath;
    private final LatLonPoint mStart;
    private final LatLonPoint mEnd;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private Polyline mLine;

    public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end) {
        mMap = map;
        mPath = path;
        mStart = start;
        mEnd = end;
    }

    public void addToMap() {
        mMarkers.add(mMap.addMarker(new MarkerOptions().position(toLatLng(mStart)).title("起点")));
        mMarkers.add(mMap.addMarker(new MarkerOptions().position(toLatLng(mEnd)).title("终点")));
        PolylineOptions line = new PolylineOptions();
        for (LatLonPoint p : mPath.getPolyline()) {
            line.add(toLatLng(p));
        }
        mLine = mMap.addPolyline(line);
    }

    public void removeFromMap() {
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
        if (mLine != null) {
            mLine.remove();
            mLine = null;
        }
    }

    public void zoomToSpan() {
        LatLngBounds.Builder builder = LatLngBounds.builder().include(toLatLng(mStart)).include(toLatLng(mEnd));
        for (LatLonPoint p : mPath.getPolyline()) {
            builder.include(toLatLng(p));
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    private static LatLng toLatLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }
}
