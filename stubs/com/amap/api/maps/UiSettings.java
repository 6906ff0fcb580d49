// Stand-in for AMap's UiSettings: keeps the switches for the map's on-screen controls.
package com.amap.api.maps;

public class UiSettings {

    boolean zoomControlsEnabled = true;
    boolean rotateGesturesEnabled = true;
    boolean compassEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
