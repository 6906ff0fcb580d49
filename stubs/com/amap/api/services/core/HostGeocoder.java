// Part of the AMap search stand-ins: asks the host's android.location.Geocoder (one for the app) in a later turn
// of the main thread; a host without a geocoder (or one that fails) gives an empty list.
package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class HostGeocoder {

    public interface Answer {
        void onAddresses(List<Address> addresses);
    }

    private static Context sApp;
    private static Geocoder sGeocoder;

    private HostGeocoder() {
    }

    /** The app's geocoder, made on its first use (a host that makes the app anew gets a new one). */
    public static synchronized Geocoder geocoder(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sApp != app) {
            sApp = app;
            sGeocoder = new Geocoder(app, Locale.CHINA);
        }
        return sGeocoder;
    }

    public static void fromLocation(Context context, final double lat, final double lon, final int max, Answer answer) {
        run(context, answer, new Lookup() {
            @Override
            public List<Address> find(Geocoder geocoder) throws Exception {
                return geocoder.getFromLocation(lat, lon, max);
            }
        });
    }

    public static void fromName(Context context, final String name, final int max, Answer answer) {
        run(context, answer, new Lookup() {
            @Override
            public List<Address> find(Geocoder geocoder) throws Exception {
                return geocoder.getFromLocationName(name, max);
            }
        });
    }

    private interface Lookup {
        List<Address> find(Geocoder geocoder) throws Exception;
    }

    @SuppressWarnings("deprecation")
    private static void run(Context context, final Answer answer, final Lookup lookup) {
        final Geocoder geocoder = geocoder(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Address> found = null;
                try {
                    if (Geocoder.isPresent()) {
                        found = lookup.find(geocoder);
                    }
                } catch (Exception e) {
                    found = null;
                }
                answer.onAddresses(found != null ? found : Collections.<Address>emptyList());
            }
        });
    }
}
