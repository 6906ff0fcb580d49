// Stand-in for AMap's Polyline: a line kept on the map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {

    private final Collection<? super Polyline> mOwner;
    private final List<LatLng> mPoints;

    /** Made by the map; remove() takes it out of the owner's collection. */
    public Polyline(PolylineOptions options, Collection<? super Polyline> owner) {
        mOwner = owner;
        mPoints = new ArrayList<LatLng>(options.points);
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
