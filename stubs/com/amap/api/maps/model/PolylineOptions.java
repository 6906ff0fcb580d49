// Stand-in for AMap's PolylineOptions: what a line drawn on the map is made from (used by the route overlay); no map draws it here.
package com.amap.api.maps.model;

public final class PolylineOptions {

    /**
     * Point dropped; the library's appends it.
     */
    public PolylineOptions add(LatLng point) {
        return this;
    }
}
