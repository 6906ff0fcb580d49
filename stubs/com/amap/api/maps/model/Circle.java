// Stand-in for AMap's Circle: a circle kept on the map.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Circle {

    private final Collection<? super Circle> mOwner;
    private double mRadius;
    private boolean mVisible = true;

    /** Made by the map; remove() takes it out of the owner's collection. */
    public Circle(CircleOptions options, Collection<? super Circle> owner) {
        mOwner = owner;
        mRadius = options.radius;
    }

    public void setCenter(LatLng center) {
    }

    public double getRadius() {
        return mRadius;
    }

    public void setRadius(double radius) {
        mRadius = radius;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void remove() {
        mOwner.remove(this);
        mVisible = false;
    }
}
