// Stand-in for AMap's CameraUpdate: a change the map applies to its camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The position after this update, for a map at {@code current} of the given size in pixels. */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
