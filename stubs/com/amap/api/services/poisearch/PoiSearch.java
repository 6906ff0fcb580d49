// Stand-in for AMap's PoiSearch: looks the keyword up (in the query's city) with the host's Geocoder; the
// places it names become the page's items. The result arrives on the main thread, with code 0.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.amap.api.services.core.HostGeocoder;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private final Context mContext;
    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mContext = context;
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        final Query query = mQuery;
        // The category is never used here, unlike AMap, which narrows the search to that place
        // type.
        String name = TextUtils.isEmpty(query.mCity) ? query.mKeyword : query.mCity + " " + query.mKeyword;
        final int first = query.mPageNum * query.mPageSize;
        HostGeocoder.fromName(mContext, name, first + query.mPageSize + 1, new HostGeocoder.Answer() {
            @Override
            public void onAddresses(List<Address> addresses) {
                List<Address> located = new ArrayList<Address>();
                for (Address a : addresses) {
                    if (a.hasLatitude() && a.hasLongitude()) {
                        located.add(a);
                    }
                }
                ArrayList<PoiItem> page = new ArrayList<PoiItem>();
                for (int i = first; i < located.size() && i < first + query.mPageSize; i++) {
                    Address a = located.get(i);
                    String title = a.getFeatureName() != null ? a.getFeatureName() : query.mKeyword;
                    page.add(new PoiItem(new LatLonPoint(a.getLatitude(), a.getLongitude()), title));
                }
                // Only the located addresses fetched are counted, at most first + pageSize + 1, so
                // this never exceeds pageNum + 2, while AMap counts every match.
                int pages = (located.size() + query.mPageSize - 1) / query.mPageSize;
                if (mListener != null) {
                    mListener.onPoiSearched(new PoiResult(query, page, pages), 0);
                }
            }
        });
    }

    public static class Query {
        final String mKeyword;
        final String mCategory;
        final String mCity;
        int mPageSize = 20;
        int mPageNum;

        public Query(String keyword, String category, String city) {
            mKeyword = keyword;
            mCategory = category;
            mCity = city;
        }

        public void setPageSize(int pageSize) {
            mPageSize = Math.max(1, pageSize);
        }

        public void setPageNum(int pageNum) {
            mPageNum = Math.max(0, pageNum);
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }
}
