// Stand-in for AMap's AMapLocation: an android.location.Location with AMap's error report (always "no error",
// since only real fixes are handed on).
package com.amap.api.location;

import android.location.Location;

import com.amap.api.maps.AMapException;

public class AMapLocation extends Location {

    private final AMapException mException = new AMapException();

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapException getAMapException() {
        return mException;
    }
}
