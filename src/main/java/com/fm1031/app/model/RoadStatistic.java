/*
 * Gson record of road statistics with int counters and a ratio kept as a string; toString prints
 * all five fields for logs.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

public class RoadStatistic {
    @Expose
    public int speed;
    @Expose
    public int carFriendCount;
    @Expose
    public int number;
    @Expose
    public int ranking;
    @Expose
    public String ratio;

    @Override
    public String toString() {
        return "RoadStatistic{" +
                "speed=" + speed +
                ", carFriendCount=" + carFriendCount +
                ", number=" + number +
                ", ranking=" + ranking +
                ", ratio='" + ratio + '\'' +
                '}';
    }
}
