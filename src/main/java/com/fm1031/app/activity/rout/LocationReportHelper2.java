/*
 * Tracks a stream of AMap location fixes for one trip, drops implausible jumps, adds up distance
 * and driving time, and decides when a fix should be reported. calculateAndReport first runs
 * calculate(), which accepts only fixes newer than the last one. For each accepted fix,
 * calculateForReport() measures the step from the last report anchor. Accepted distance also grows
 * mDistanceThreshold, and a report fires when that passes 50 m or 60 s have gone by since the last
 * report. The counters can be written to and read back from a Bundle so a trip survives recreation
 * of its owner.
 */
package com.fm1031.app.activity.rout;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.StringUtil;

public class LocationReportHelper2 {
	/**
	 * Time of the newest accepted fix, in the provider's millisecond clock.
	 */
	private long mLastLocationTime;
	private long mStartLocationTime;
	private Location mLastLocation;
	private Location mStartLocation;
	private int mLocationNumber;
	/**
	 * Metres added by calculateForReport; divided by mTotalDriveTime (milliseconds) in
	 * getAverageSpeed.
	 */
	private float mTotalDistance;
	private long mTotalDriveTime;
	private long mLastReportTime;
	/**
	 * Metres accepted since the last report; calculateAndReport resets it to 0 after each report.
	 */
	private float mDistanceThreshold;
	/**
	 * Anchor for calculateForReport: each step is measured from this fix, and it moves forward
	 * after each step of at least one second.
	 */
	private Location mLastReportLocation;
	private boolean mIsFirstLocation = true;
	private float mSpeed;
	private MobileUser mMobileUser = MobileUser.getInstance();
	
	LocationReportHelper2() {
	}
	
	/**
	 * calculate runs first so this fix's distance is already in mDistanceThreshold. The 60 s timer
	 * is checked even when calculate rejected the fix. Example: accepted steps of 30 m then 25 m
	 * give 55 m, which is over 50, so this fix is reported and the threshold goes back to 0.
	 */
	public void calculateAndReport(AMapLocation location){
		calculate(location);
		long currentTime = System.currentTimeMillis();
		// mIsFirstLocation is only cleared through setFirstLocation(false), so until a caller does
		// that, every call reports.
		if(mIsFirstLocation){
			mLastReportTime = currentTime;
			reportLocation(location); 
		}else{
			// The distance is in meters and the time difference is in milliseconds, so 60 * 1000
			// means 60 seconds.
			if (mDistanceThreshold > 50 || ((currentTime - mLastReportTime) > (60 * 1000))) {
				
				mLastReportTime = currentTime;
				reportLocation(location);
				mDistanceThreshold=0;
			}
			
		}	
	}
	
	public boolean isFirstLocation(){
		return mIsFirstLocation;
	}
	
	public void setFirstLocation(boolean isFirst){
		mIsFirstLocation=isFirst;
	}
	
	public Location getLastLocation() {
		return mLastLocation;
	}
	
	public int getLocationNumber() {
		return mLocationNumber;
	}
	
	public float getCurrentSpeed() {
		return mSpeed;
	}
	
	public float getAverageSpeed() {
		// Metres per millisecond, not per second; for example 1000 m over 100000 ms gives 0.01. It
		// returns 0 before any time has been counted, so it never divides by zero.
		return mTotalDriveTime > 0 ? mTotalDistance / mTotalDriveTime : 0;
	}
	
	/**
	 * 计算轨迹，包括距离、速度等
	 * @param location
	 */
	public void calculate(AMapLocation location) {
		if (location == null) {
			return;
		}
		
		if (mStartLocationTime == 0) {
			mStartLocationTime = location.getTime();
		}
		
		// Fixes that are older or carry the same timestamp are ignored, so the speed division
		// below always has a positive time.
		if (mLastLocation == null || mLastLocation.getTime() < location.getTime()) {
			mLastLocationTime = location.getTime();
			if (mStartLocation == null) {
				mStartLocation = location;
			} else {
				double distanceTotal = getDistance(mStartLocation, location);
				double distanceRecent = getDistance(mLastLocation, location);
				// Meters per second; the time difference is always positive here
				// because of the check above.
				float instantSpeed = (float)distanceRecent * 1000 / (location.getTime() - mLastLocation.getTime());
				
				// 如果速度过快，说明定位偏移量较大，不纳入计算
				if (instantSpeed > 120.0F) {
					// Clearing both points makes the next fix start a new segment as the start
					// point, and it is accepted whatever its time.
					mStartLocation = null;
					mLastLocation = null;
					return;
				}else {
					// Provider speed is filled in only when missing. For example, 30 m in 2000 ms
					// gives 15 m/s. Setting it also makes hasSpeed() true, which isSlowDrive
					// relies on.
					if(location.getSpeed()<=0){
						location.setSpeed(instantSpeed);
					}
				}
				
				//离起点超过50米时更新起点并计数
				if (distanceTotal > 50) {
					// Example: fixes 20 m, 40 m and 55 m from the start; only the third counts,
					// and it becomes the new start point.
					mStartLocation = location;
					mLocationNumber++;
				}	
			}	
			mLastLocation = location;
			// Only fixes that passed the jump filter reach the report accounting.
			calculateForReport(location);
		}
	}
	
	/**
	 * 保存轨迹数据，0值不保存
	 * @param outState
	 */
	public void onSaveInstanceState(Bundle outState) {
		// Zero, null and true values are skipped; onRestoreInstanceState's defaults (0, null,
		// true) bring them back the same. The keys must match those read on restore, including
		// "startLocTime".
		if (mLastReportTime != 0) {
			outState.putLong("mLastReportTime", mLastReportTime);
		}
		if (mTotalDistance != 0) {
			outState.putFloat("mTotalDistance", mTotalDistance);
		}
		if (mTotalDriveTime != 0) {
			outState.putLong("mTotalDriveTime", mTotalDriveTime);
		}
		if (mDistanceThreshold != 0) {
			outState.putFloat("mDistanceThreshold", mDistanceThreshold);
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
		if (mLocationNumber != 0) {
			outState.putInt("mLocationNumber", mLocationNumber);
		}
		if (mStartLocationTime != 0) {
			outState.putLong("startLocTime", mStartLocationTime);
		}
	}
	
	/**
	 * 恢复轨迹数据
	 * @param savedInstanceState
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		mLastReportTime = savedInstanceState.getLong("mLastReportTime");
		mTotalDistance = savedInstanceState.getFloat("mTotalDistance");
		mTotalDriveTime = savedInstanceState.getLong("mTotalDriveTime");
		mDistanceThreshold = savedInstanceState.getFloat("mDistanceThreshold");
		mIsFirstLocation = savedInstanceState.getBoolean("mIsFirstLocation", true);
		mLastReportLocation = savedInstanceState.getParcelable("mLastReportLocation");
		mLastLocation = savedInstanceState.getParcelable("mLastLocation");
		mStartLocationTime = savedInstanceState.getLong("startLocTime");
		mLocationNumber = savedInstanceState.getInt("mLocationNumber");
	}
	
	
	/**
	 * 上传轨迹计算：当前速度，总时间，总里程
	 * @param location
	 */
	private void calculateForReport(AMapLocation location) {
		// 首个点作为上传起点
		if (mLastReportLocation == null) {
			// The first accepted fix only sets the anchor and adds no distance.
			mLastReportLocation = location;
			return;
		}
		double distance = getDistance(mLastReportLocation, location);
		long interval = (location.getTime() - mLastReportLocation.getTime());
		// Meters per second; it is infinite or NaN when both fixes share a timestamp, which
		// the interval check below then skips.
		float speed = (float)(distance * 1000 / interval);
		if(location.hasSpeed()){
			// Provider speed wins over the computed one and is cut to whole metres per second; for
			// example 8.7 becomes 8.0.
			mSpeed=(int) location.getSpeed();
		}else{
			mSpeed = speed;
		}
		
		//间隔不足1秒不统计
		if (interval < 1000) { 
			// Returning before the anchor moves means the next fix is measured from the same
			// anchor, so short steps add up instead of being lost.
			return;
		}
		//标识为停车检测,速度过慢的轨迹统计
		if (isSlowDrive(mLastReportLocation) && isSlowDrive(location)) { 
			//速度过慢的轨迹统计,要质量好 ,只能补充时间和路程
			if (distance > 50 && speed <= 10) {
				mTotalDistance += distance;
				mTotalDriveTime += interval;
				mDistanceThreshold += distance;
			}
		} else if (mLastReportLocation != null && interval < 600000L 
				&& speed < 120.0F) { // 统计里程,质量要好
			mTotalDistance += distance;
			mTotalDriveTime += interval;
			mDistanceThreshold += distance;
		}
		// The anchor moves even when the step was not counted, so a rejected gap is never measured
		// again.
		mLastReportLocation = location;
	}
	
	
	protected void reportLocation(AMapLocation location) {
		Location newLocation = new Location(location);
		if(mMobileUser!=null&&!StringUtil.empty(mMobileUser.shortDevNum)){
		}
	}
	
	/** 计算两点距离 */
	private static double getDistance(Location l1, Location l2) {
		// distanceBetween writes the distance in metres to results[0]; a one-element array is
		// enough because only that value is read.
		float[] results = new float[1];
		Location.distanceBetween(l1.getLatitude(), l1.getLongitude(), l2.getLatitude(), l2.getLongitude(), results);
		return results[0];
	}
	
	/** 是否低速行驶 */
	private static boolean isSlowDrive(Location location) {
		// False for null or for a fix with no speed, so unknown speed never counts as slow.
		return location != null && location.hasSpeed() && location.getSpeed() < 3f;
	}
}
