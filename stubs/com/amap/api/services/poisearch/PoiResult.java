// Stand-in for AMap's PoiResult: one page of places found for a query.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {

    private final PoiSearch.Query mQuery;
    private final ArrayList<PoiItem> mPois;
    private final int mPageCount;
    private final List<SuggestionCity> mSuggestionCitys = new ArrayList<SuggestionCity>();

    PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, int pageCount) {
        mQuery = query;
        mPois = pois;
        mPageCount = pageCount;
    }

    public PoiSearch.Query getQuery() {
        return mQuery;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public ArrayList<PoiItem> getPois() {
        return mPois;
    }

    /**
     * Always empty in this stub, whereas AMap fills it with cities suggested for the keyword.
     */
    public List<SuggestionCity> getSearchSuggestionCitys() {
        return mSuggestionCitys;
    }
}
