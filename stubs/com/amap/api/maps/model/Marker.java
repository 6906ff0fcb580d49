// Stand-in for AMap's Marker: a point kept on the map that holds its position, title, icon and user object.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<? super Marker> mOwner;
    private LatLng mPosition;
    private String mTitle;
    private final BitmapDescriptor mIcon;
    private boolean mVisible = true;
    private boolean mInfoWindowShown;
    private Object mObject;

    /** Made by the map; remove() takes it out of the owner's collection. */
    public Marker(MarkerOptions options, Collection<? super Marker> owner) {
        mOwner = owner;
        mPosition = options.position;
        mTitle = options.title;
        mIcon = options.icon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public void remove() {
        mOwner.remove(this);
        mVisible = false;
        mInfoWindowShown = false;
    }

    public void destroy() {
        remove();
        mObject = null;
    }
}
