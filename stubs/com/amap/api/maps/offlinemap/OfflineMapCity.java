// Stand-in for AMap's OfflineMapCity: a city whose offline map is kept or being fetched.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {

    private final String mCity;
    private final String mCode;
    private final long mSize;

    OfflineMapCity(String city, String code, long size) {
        mCity = city;
        mCode = code;
        mSize = size;
    }

    public String getCity() {
        return mCity;
    }

    public String getCode() {
        return mCode;
    }

    public long getSize() {
        return mSize;
    }
}
