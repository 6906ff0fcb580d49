// Stand-in for AMap's AMapLocationListener: an android LocationListener that also takes AMap locations.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
