// Stand-in for AMap's Polyline: a line kept on the map.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Polyline {

    private final Collection<? super Polyline> mOwner;

    /** Made by the map; remove() takes it out of the owner's collection. */
    public Polyline(PolylineOptions options, Collection<? super Polyline> owner) {
        mOwner = owner;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
