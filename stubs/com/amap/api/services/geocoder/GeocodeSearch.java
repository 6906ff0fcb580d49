// Stand-in for AMap's GeocodeSearch: a reverse geocode asks the host's Geocoder (the device's, or what a
// test gives Robolectric's) for the places near the point; the nearest names the address, the streets of those
// within the query's radius are its roads, and its first two roads meet at its crossroad. The result arrives on
// the main thread, with code 0; when the host knows no place there, with an error code and no result.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import com.amap.api.services.core.HostGeocoder;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.road.Crossroad;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    /** How many places near the point the host is asked for. */
    private static final int NEARBY = 5;

    /** The code a reverse geocode answers with when the host knows no place near the point. */
    private static final int ERROR_NO_ADDRESS = 1900;

    private final Context mContext;
    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
        mContext = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final LatLonPoint p = query.getPoint();
        HostGeocoder.fromLocation(mContext, p.getLatitude(), p.getLongitude(), NEARBY, new HostGeocoder.Answer() {
            @Override
            public void onAddresses(List<Address> addresses) {
                if (mListener != null && addresses.isEmpty()) {
                    mListener.onRegeocodeSearched(null, ERROR_NO_ADDRESS);
                } else if (mListener != null) {
                    mListener.onRegeocodeSearched(new RegeocodeResult(fromAddresses(query, addresses)), 0);
                }
            }
        });
    }

    private static RegeocodeAddress fromAddresses(RegeocodeQuery query, List<Address> addresses) {
        Address a = addresses.get(0);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            lines.append(a.getAddressLine(i));
        }
        List<String> names = new ArrayList<String>();
        float[] metres = new float[1];
        for (Address near : addresses) {
            String street = near.getThoroughfare();
            if (near.hasLatitude() && near.hasLongitude()) {
                Location.distanceBetween(query.getPoint().getLatitude(), query.getPoint().getLongitude(),
                        near.getLatitude(), near.getLongitude(), metres);
            } else {
                metres[0] = 0;
            }
            if (!TextUtils.isEmpty(street) && !names.contains(street) && metres[0] <= query.getRadius()) {
                names.add(street);
            }
        }
        List<RegeocodeRoad> roads = new ArrayList<RegeocodeRoad>();
        for (String name : names) {
            roads.add(new RegeocodeRoad(name));
        }
        List<Crossroad> crossroads = new ArrayList<Crossroad>();
        if (names.size() > 1) {
            crossroads.add(new Crossroad(names.get(0), names.get(1)));
        }
        String district = a.getSubLocality() != null ? a.getSubLocality() : "";
        String format = lines.length() > 0 ? lines.toString()
                : join(a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare());
        return new RegeocodeAddress(format, district, roads, crossroads);
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
