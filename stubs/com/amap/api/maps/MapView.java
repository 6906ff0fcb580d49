// Stand-in for AMap's MapView: a plain view holding an AMap; it draws no map but passes taps, long presses
// and touches to the map's listeners and keeps the camera across a saved instance state.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {

    private static final String KEY_CAMERA = "com.amap.api.maps.MapView.camera";

    private final AMap mMap;
    private final GestureDetector mGestures;

    public MapView(Context context) {
        this(context, null, new AMap());
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, new AMap());
    }

    MapView(Context context, AttributeSet attrs, AMap map) {
        super(context, attrs);
        mMap = map;
        mMap.attachView(this);
        final float slop = 24 * context.getResources().getDisplayMetrics().density;
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mMap.dispatchTap(e.getX(), e.getY(), slop);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mMap.dispatchLongPress(e.getX(), e.getY());
            }
        });
        setClickable(true);
    }

    public AMap getMap() {
        return mMap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mMap.dispatchTouch(event);
        mGestures.onTouchEvent(event);
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] c = savedInstanceState != null ? savedInstanceState.getDoubleArray(KEY_CAMERA) : null;
        if (c != null && c.length == 5) {
            mMap.setCameraPosition(new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]));
        }
    }

    /**
     * onResume and onPause are empty here, while the library's MapView resumes and pauses its map
     * drawing in them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * The library's MapView releases its map on this call; here only cancelPending is called.
     */
    public void onDestroy() {
        mMap.cancelPending();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition p = mMap.getCameraPosition();
        outState.putDoubleArray(KEY_CAMERA, new double[]{p.target.latitude, p.target.longitude, p.zoom, p.tilt, p.bearing});
    }
}
