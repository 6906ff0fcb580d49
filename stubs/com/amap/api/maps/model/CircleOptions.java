// Stand-in for AMap's CircleOptions: what a circle is made from (centre, radius in metres, colours); no map draws it here.
package com.amap.api.maps.model;

public final class CircleOptions {

    /**
     * Ignores its value; the library's keeps it.
     */
    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }
}
