// Stand-in for AMap's Projection: converts between screen pixels and map points for the map's current
// camera (Web Mercator, 256-pixel tiles, north up).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {

    static final int TILE = 256;

    private final AMap mMap;

    Projection(AMap map) {
        mMap = map;
    }

    /**
     * Unlike AMap, this conversion also ignores the camera's tilt, so it only matches a flat,
     * north-up view.
     */
    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = mMap.getCameraPosition();
        double x = worldX(camera.target.longitude, camera.zoom) + point.x - mMap.getWidth() / 2.0;
        double y = worldY(camera.target.latitude, camera.zoom) + point.y - mMap.getHeight() / 2.0;
        return new LatLng(latitudeOf(y, camera.zoom), longitudeOf(x, camera.zoom));
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = mMap.getCameraPosition();
        double x = worldX(latLng.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom);
        double y = worldY(latLng.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom);
        return new Point((int) Math.round(mMap.getWidth() / 2.0 + x), (int) Math.round(mMap.getHeight() / 2.0 + y));
    }

    static double worldSize(double zoom) {
        return TILE * Math.pow(2, zoom);
    }

    static double worldX(double longitude, double zoom) {
        return (longitude + 180) / 360 * worldSize(zoom);
    }

    static double worldY(double latitude, double zoom) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize(zoom);
    }

    static double longitudeOf(double worldX, double zoom) {
        return worldX / worldSize(zoom) * 360 - 180;
    }

    static double latitudeOf(double worldY, double zoom) {
        double n = Math.PI * (1 - 2 * worldY / worldSize(zoom));
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
