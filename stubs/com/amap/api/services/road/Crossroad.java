// Stand-in for AMap's Crossroad: a crossing of two roads near a reverse-geocoded point.
package com.amap.api.services.road;

public class Crossroad {

    private final String mFirstRoadName;
    private final String mSecondRoadName;

    public Crossroad(String firstRoadName, String secondRoadName) {
        mFirstRoadName = firstRoadName;
        mSecondRoadName = secondRoadName;
    }

    public String getFirstRoadName() {
        return mFirstRoadName;
    }

    public String getSecondRoadName() {
        return mSecondRoadName;
    }
}
