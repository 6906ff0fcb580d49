// Stand-in for AMap's LocationManagerProxy: hands location requests on to Android's LocationManager (the
// device's position, or what the host/Robolectric sets) and passes each fix on as an AMapLocation. "lbs"
// asks the network provider, and GPS too once setGpsEnable(true); a negative interval asks for one fix.
package com.amap.api.location;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

    private final LocationManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();
    private final List<GpsStatus.Listener> mGpsStatusListeners = new ArrayList<GpsStatus.Listener>();
    private boolean mGpsEnable;

    private LocationManagerProxy(Context context) {
        mManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        mGpsEnable = enable;
    }

    /** GPS status events are not passed on; the listener is only kept. */
    public boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return mGpsStatusListeners.add(listener);
    }

    public void removeGpsStatusListener(GpsStatus.Listener listener) {
        mGpsStatusListeners.remove(listener);
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        final boolean once = minTime < 0;
        List<String> providers = new ArrayList<String>();
        if (LocationManager.GPS_PROVIDER.equals(provider) || mGpsEnable) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (!LocationManager.GPS_PROVIDER.equals(provider)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        LocationListener bridge = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (once) {
                    removeUpdates(listener);
                }
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }
        };
        mListeners.put(listener, bridge);
        Location last = null;
        for (String p : providers) {
            if (!mManager.getAllProviders().contains(p)) {
                continue;
            }
            try {
                mManager.requestLocationUpdates(p, Math.max(0, minTime), minDistance, bridge, Looper.getMainLooper());
                Location known = mManager.getLastKnownLocation(p);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            } catch (SecurityException e) {
                // no location permission: this provider gives nothing
            }
        }
        // The freshest known position answers at once, as AMap's network fix would.
        if (last != null) {
            final Location first = last;
            final LocationListener registered = bridge;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListeners.get(listener) == registered) {
                        registered.onLocationChanged(first);
                    }
                }
            });
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener bridge = mListeners.remove(listener);
        if (bridge != null) {
            mManager.removeUpdates(bridge);
        }
    }

    public void destroy() {
        for (LocationListener bridge : mListeners.values()) {
            mManager.removeUpdates(bridge);
        }
        mListeners.clear();
        mGpsStatusListeners.clear();
        mHandler.removeCallbacksAndMessages(null);
    }
}
