// Stand-in for AMap's AMap (map controller): keeps the markers, circles, lines and camera it is given and
// reports camera moves and taps to its listeners; it draws no map.
package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final Projection mProjection = new Projection(this);
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Circle> mCircles = new ArrayList<Circle>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();

    private CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private View mView;
    private int mMapType = MAP_TYPE_NORMAL;
    private int mMyLocationType;
    private boolean mTrafficEnabled;
    private LocationSource mLocationSource;

    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;
    private OnMapLongClickListener mMapLongClickListener;
    private OnMapTouchListener mMapTouchListener;
    private OnCameraChangeListener mCameraChangeListener;

    AMap() {
    }

    void attachView(View view) {
        mView = view;
    }

    int getWidth() {
        return mView != null ? mView.getWidth() : 0;
    }

    int getHeight() {
        return mView != null ? mView.getHeight() : 0;
    }

    void cancelPending() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public void setMyLocationType(int type) {
        mMyLocationType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    public void setLocationSource(LocationSource source) {
        mLocationSource = source;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mMapLongClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mMapTouchListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 250, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 250, callback);
    }

    /** The camera is at its new place at once; listeners and the callback hear of it after the duration. */
    public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
        mCamera = update.apply(mCamera, getWidth(), getHeight());
        final CameraPosition position = mCamera;
        // onCancel is never called here: a new animation does not cancel an earlier one, whose
        // callback still gets onFinish. In AMap, an interrupted animation gets onCancel.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCameraChangeListener != null) {
                    mCameraChangeListener.onCameraChange(position);
                    mCameraChangeListener.onCameraChangeFinish(position);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        }, Math.max(0, durationMs));
    }

    void setCameraPosition(CameraPosition position) {
        mCamera = position;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, mCircles);
        mCircles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, mPolylines);
        mPolylines.add(polyline);
        return polyline;
    }

    /** Removes every marker, circle and line. */
    public void clear() {
        for (Marker marker : new ArrayList<Marker>(mMarkers)) {
            marker.remove();
        }
        for (Circle circle : new ArrayList<Circle>(mCircles)) {
            circle.remove();
        }
        for (Polyline polyline : new ArrayList<Polyline>(mPolylines)) {
            polyline.remove();
        }
    }

    /** The visible markers whose position lies inside the view (all visible ones while the view has no size). */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> result = new ArrayList<Marker>();
        int w = getWidth();
        int h = getHeight();
        for (Marker marker : mMarkers) {
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            Point p = mProjection.toScreenLocation(marker.getPosition());
            if (w <= 0 || h <= 0 || (p.x >= 0 && p.x <= w && p.y >= 0 && p.y <= h)) {
                result.add(marker);
            }
        }
        return result;
    }

    // touch input from the MapView

    void dispatchTouch(MotionEvent event) {
        if (mMapTouchListener != null) {
            mMapTouchListener.onTouch(event);
        }
    }

    void dispatchTap(float x, float y, float slop) {
        Marker hit = null;
        double best = slop;
        for (Marker marker : mMarkers) {
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            Point p = mProjection.toScreenLocation(marker.getPosition());
            double d = Math.hypot(p.x - x, p.y - y);
            if (d <= best) {
                best = d;
                hit = marker;
            }
        }
        if (hit != null && mMarkerClickListener != null) {
            // The boolean the listener returns is ignored here; in AMap, false lets the default
            // handling of a marker tap go on.
            mMarkerClickListener.onMarkerClick(hit);
        } else if (hit == null && mMapClickListener != null) {
            mMapClickListener.onMapClick(mProjection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void dispatchLongPress(float x, float y) {
        if (mMapLongClickListener != null) {
            mMapLongClickListener.onMapLongClick(mProjection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
