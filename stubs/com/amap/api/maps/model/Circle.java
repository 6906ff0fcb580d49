// Stand-in for AMap's Circle: a circle kept on the map.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Circle {

    private final Collection<? super Circle> mOwner;
    private boolean mVisible = true;

    /** Made by the map; remove() takes it out of the owner's collection. */
    public Circle(CircleOptions options, Collection<? super Circle> owner) {
        mOwner = owner;
    }

    /**
     * Empty here; the library's Circle moves its centre.
     */
    public void setCenter(LatLng center) {
    }

    public void setRadius(double radius) {
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void remove() {
        mOwner.remove(this);
        mVisible = false;
    }
}
