// Stand-in for AMap's CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        };
    }

    /** Centres on the bounds at the largest zoom that shows them inside the map less the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                double x1 = Projection.worldX(bounds.southwest.longitude, 0);
                double x2 = Projection.worldX(bounds.northeast.longitude, 0);
                double y1 = Projection.worldY(bounds.northeast.latitude, 0);
                double y2 = Projection.worldY(bounds.southwest.latitude, 0);
                double w = Math.max(1, (width > 0 ? width : Projection.TILE) - 2 * padding);
                double h = Math.max(1, (height > 0 ? height : Projection.TILE) - 2 * padding);
                double zoom = Math.min(log2(w / Math.max(x2 - x1, 1e-9)), log2(h / Math.max(y2 - y1, 1e-9)));
                zoom = Math.max(3, Math.min(19, zoom));
                LatLng center = new LatLng(Projection.latitudeOf((y1 + y2) / 2, 0),
                        Projection.longitudeOf((x1 + x2) / 2, 0));
                return new CameraPosition(center, (float) zoom, current.tilt, current.bearing);
            }
        };
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
