/*
 * Decides when a location fix is sent through IM.sendRoadLocation. Each fix goes through
 * calculate, which drops fixes that are not newer and resets the stationary baseline on jumps
 * faster than 120 m/s. It also adds distance from the last reported fix to mDistanceSum.
 * calculateAndReport then reports while the first-location flag is set, or once the sum exceeds 50
 * m or more than 60 s have passed since the last report. The save and restore methods carry the
 * report time, distance sum, flag and two locations across a Bundle.
 */
package com.fm1031.app.activity.rout;

import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.obrinex.lib_eco_im.client.IM;
import com.fm1031.app.util.Log;

import java.util.concurrent.TimeUnit;

public class LocationReportHelper {

    private static final int REPORT_SPEED_THRESHOLD = 500;
    /**
     * 60000 ms; a fix older than this since the last report is sent even without movement.
     */
    private static final long REPORT_TIME_MAX_THRESHOLD = TimeUnit.SECONDS.toMillis(60);
    private static final long REPORT_TIME_MIN_THRESHOLD = TimeUnit.SECONDS.toMillis(1);
    /**
     * Metres, compared against mDistanceSum.
     */
    private static final long REPORT_DISTANCE_THRESHOLD = 50;

    private boolean mIsFirstLocation = true;

    /**
     * Metres accumulated since the last report; reset only after a distance or time report, not
     * after a first-location report.
     */
    private float mDistanceSum;
    private long mLastReportTime;

    // 收到的位置消息数量
    private int mReceiveLocateCount = 0;
    // 与静止起始位置拉开超过50米的次数
    private int mRelocateCount = 0;
    // 启动静止时位置
    private AMapLocation mStartLocation;
    // 最近一次上报的位置
    private AMapLocation mLastReportLocation;
    // 最近一次位置
    private AMapLocation mLastLocation;
    private float mCurrentSpeed;

    LocationReportHelper() {
    }

    /**
     * mIsFirstLocation is changed only by setFirstLocate and restore, so while it stays true every
     * call reports. Each call still counts the fix, even when calculate ignores it.
     */
    public void calculateAndReport(AMapLocation location) {
        mReceiveLocateCount++;
        // Runs before the decision so the distance from this fix already counts toward the
        // threshold.
        calculate(location);
        long currentTime = System.currentTimeMillis();
        if (mIsFirstLocation) {
            mLastReportTime = currentTime;
            reportLocation(location);
        } else if (mDistanceSum > REPORT_DISTANCE_THRESHOLD ||
                currentTime - mLastReportTime > REPORT_TIME_MAX_THRESHOLD) {
            mLastReportTime = currentTime;
            reportLocation(location);
            mDistanceSum = 0;
        }
    }

    public int getLocateCount() {
        return mReceiveLocateCount;
    }

    public int getRelocateCount() {
        return mRelocateCount;
    }

    public boolean isFirstLocate() {
        return mIsFirstLocation;
    }

    public void setFirstLocate(boolean firstLocate) {
        mIsFirstLocation = firstLocate;
    }

    public AMapLocation getLastLocation() {
        return mLastLocation;
    }

    public void calculate(AMapLocation location) {
        // Null fixes, and fixes with a time not later than the previous accepted one, leave all
        // state unchanged.
        if (location == null || mLastLocation != null && mLastLocation.getTime() >= location.getTime()) {
            return;
        }
        if (mStartLocation == null) {
            mStartLocation = location;
        } else {
            // 计算当前位置与静止起始位置的距离（当前算法每拉开50米就认为是运动了）
            double distanceTotal = getDistance(mStartLocation, location);
            // 两个位置之间的瞬时速度，过大视为异常点
            double distanceRecent = getDistance(mLastLocation, location);
            // The speed is in metres per second, since distanceBetween returns metres and the time
            // difference is scaled from milliseconds. For example, 100 m in 1000 ms gives 100. The
            // 120 cutoff therefore rejects jumps faster than 120 m/s.
            float instantSpeed = (float) distanceRecent * 1000f / (location.getTime() - mLastLocation.getTime());
            // After this reset the next fix becomes the new baseline without any speed check,
            // since mLastLocation is null.
            if (instantSpeed > 120) {
                mStartLocation = null; // 非异常情况不能直接置为基准点为null，否则会导致收到的下一点就会被计算为上报点，有提高上报频率的风险
                mLastLocation = null; // 置上一次位置也为null，防止两次异常点位过近，速度计算不够准问题
                return;
            }
            // Fills in a missing speed so isSlowDrive can judge this fix later.
            if (location.getSpeed() <= 0) {
                location.setSpeed(instantSpeed);
            }
            // 计算当前位置与静止起始位置的距离
            if (distanceTotal > 50) {
                mStartLocation = location;
                mRelocateCount++;
            }
        }
        mLastLocation = location;
        // Distance accumulates only after at least one report has been sent.
        if (mLastReportLocation != null) {
            long timeMillis = location.getTime() - mLastReportLocation.getTime();
            if (timeMillis < 1000 || timeMillis <= 0) {
                // 如果时间小于1s，不计算了
                return;
            }
            double curDistance = getDistance(mLastReportLocation, location);
            // Also in metres per second. For example, 60 m over 2000 ms gives 30.
            float curtance = (float) (curDistance * 1000 / timeMillis);
            // 当前以3m/s作为是否静止上报的判断依据
            if (isSlowDrive(mLastReportLocation) && isSlowDrive(location)) {
                // 静止上报只判断两次移动距离（不考虑定位速度）
                // 两次上报点距离大于50且速度不超过10
                if (curDistance > 50 && curtance <= 10) {
                    mDistanceSum += curDistance;
                }
            } else if (mLastReportLocation != null && timeMillis < TimeUnit.MINUTES.toMillis(10)) {
                // 十分钟以内的计算距离
                if (curtance < 120) {
                    mDistanceSum += curDistance;
                }
            }
        }
    }

    /**
     * The IM client receives a copy, while the original becomes the reference for later distance
     * and time checks.
     */
    public void reportLocation(AMapLocation location) {
        Log.d("liuxu", "111 report location: " + location);
        AMapLocation deepcopy = new AMapLocation(location);
        IM.getInstance().sendRoadLocation(deepcopy);
        mLastReportLocation = location;
        mLastReportTime = System.currentTimeMillis();
    }

    /**
     * Values at their defaults are not written, and onRestoreInstanceState reads missing keys as
     * Bundle defaults; mStartLocation and the counters are not saved.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (mLastReportTime != 0) {
            outState.putLong("mLastReportTime", mLastReportTime);
        }
        if (mDistanceSum != 0) {
            outState.putFloat("mDistanceThreshold", mDistanceSum);
        }
        if (!mIsFirstLocation) {
            outState.putBoolean("mIsFirstLocation", false);
        }
        if (mLastReportLocation != null) {
            outState.putParcelable("mLastReportLocation", mLastReportLocation);
        }
        if (mLastLocation != null) {
            outState.putParcelable("mLastLocation", mLastLocation);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mLastReportTime = savedInstanceState.getLong("mLastReportTime");
        mDistanceSum = savedInstanceState.getFloat("mDistanceThreshold");
        mIsFirstLocation = savedInstanceState.getBoolean("mIsFirstLocation");
        mLastReportLocation = savedInstanceState.getParcelable("mLastReportLocation");
        mLastLocation = savedInstanceState.getParcelable("mLastLocation");
    }

    /**
     * Straight-line distance in metres from AMapLocation.distanceBetween; a null on either side
     * gives 0.
     */
    private static double getDistance(AMapLocation l1, AMapLocation l2) {
        if (l1 == null || l2 == null) {
            return 0.0;
        }
        float[] results = new float[1];
        AMapLocation.distanceBetween(l1.getLatitude(), l1.getLongitude(), l2.getLatitude(), l2.getLongitude(), results);
        return results[0];
    }

    /**
     * A fix without a speed value never counts as slow, whatever its position.
     */
    private static boolean isSlowDrive(AMapLocation location) {
        return location != null && location.hasSpeed() && location.getSpeed() < 3.0f;
    }
}
