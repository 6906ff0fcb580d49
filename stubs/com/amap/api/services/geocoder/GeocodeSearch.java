// Stand-in for AMap's GeocodeSearch: a reverse geocode asks the host's Geocoder (the device's, or what a
// test gives Robolectric's); without an answer the address is the query's own coordinates. The result
// arrives on the main thread, with code 0.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.amap.api.services.core.HostGeocoder;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.road.Crossroad;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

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
        HostGeocoder.fromLocation(mContext, p.getLatitude(), p.getLongitude(), 1, new HostGeocoder.Answer() {
            @Override
            public void onAddresses(List<Address> addresses) {
                RegeocodeAddress address = addresses.isEmpty() ? fromPoint(p) : fromAddress(addresses.get(0));
                if (mListener != null) {
                    mListener.onRegeocodeSearched(new RegeocodeResult(query, address), 0);
                }
            }
        });
    }

    private static RegeocodeAddress fromAddress(Address a) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            lines.append(a.getAddressLine(i));
        }
        List<RegeocodeRoad> roads = new ArrayList<RegeocodeRoad>();
        if (!TextUtils.isEmpty(a.getThoroughfare())) {
            roads.add(new RegeocodeRoad(a.getThoroughfare()));
        }
        String district = a.getSubLocality() != null ? a.getSubLocality() : "";
        String format = lines.length() > 0 ? lines.toString()
                : join(a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare());
        return new RegeocodeAddress(format, district, roads, new ArrayList<Crossroad>());
    }

    private static RegeocodeAddress fromPoint(LatLonPoint p) {
        String format = String.format(Locale.US, "%.6f,%.6f", p.getLatitude(), p.getLongitude());
        return new RegeocodeAddress(format, "", new ArrayList<RegeocodeRoad>(), new ArrayList<Crossroad>());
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
