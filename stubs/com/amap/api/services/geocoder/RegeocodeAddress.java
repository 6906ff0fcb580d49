// Stand-in for AMap's RegeocodeAddress: the address found for a point.
package com.amap.api.services.geocoder;

import com.amap.api.services.road.Crossroad;

import java.util.List;

/**
 * Keeps only the formatted address, district, roads and crossroads; AMap's class also gives
 * province, city, nearby places and more.
 */
public class RegeocodeAddress {

    private final String mFormatAddress;
    private final String mDistrict;
    private final List<RegeocodeRoad> mRoads;
    private final List<Crossroad> mCrossroads;

    public RegeocodeAddress(String formatAddress, String district, List<RegeocodeRoad> roads, List<Crossroad> crossroads) {
        mFormatAddress = formatAddress;
        mDistrict = district;
        mRoads = roads;
        mCrossroads = crossroads;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public List<RegeocodeRoad> getRoads() {
        return mRoads;
    }

    public List<Crossroad> getCrossroads() {
        return mCrossroads;
    }
}
