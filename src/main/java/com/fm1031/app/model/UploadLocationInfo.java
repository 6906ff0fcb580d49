/*
 * Wraps an Android Location and the current MobileUser and turns them into a LocationMsg for
 * upload, scaling each reading into the integer units LocationMsg takes.
 */
package com.fm1031.app.model;

import android.location.Location;

import com.telbefen.app.im.protocol.road.LocationMsg;

/**
 * 要上传的位置的一个对象
 */
public class UploadLocationInfo {

	private Location location;

	private byte sat = 0;// 是否有GPS依据 0,没有,1单定位,2定位成功
	private int devNo;

	private MobileUser mobileUser;

	public UploadLocationInfo(Location location, byte sat) {
		mobileUser = MobileUser.getInstance();
		this.location = location;
		this.sat = sat;
		// Integer.parseInt throws NumberFormatException when shortDevNum is null or not a decimal
		// integer, so construction fails.
		devNo = Integer.parseInt(mobileUser.shortDevNum);
	}

	public boolean hasDevNo() {
		return devNo != 0;
	}

	/**
	 * 获取mobileLocation协议定义对象
	 */
	public LocationMsg toLocationMsgBody() {
		LocationMsg mLocationMsgBody = new LocationMsg();

		int uid = 0;
		if (mobileUser != null) {
			uid = mobileUser.id;
		}
		// sat is set to 1 here, replacing whatever the constructor stored.
		sat = 1;

		mLocationMsgBody.setUserId(uid);
		mLocationMsgBody.setAltitude((int) location.getAltitude());
		// Degrees are scaled by one million and truncated, so latitude 30.5 becomes 30500000.
		mLocationMsgBody.setLat((int) (location.getLatitude() * 1E6));
		mLocationMsgBody.setLon((int) (location.getLongitude() * 1E6));
		// Metres per second become hundredths of km/h, so 10 m/s gives 3600.
		mLocationMsgBody.setSpeed((short) (location.getSpeed() * 100 * 3.6));
		mLocationMsgBody.setDir((short) location.getBearing());
		mLocationMsgBody.setError((short) location.getAccuracy());
		mLocationMsgBody.setSat(sat);

		mLocationMsgBody.setTime((int) (location.getTime() / 1000));
		mLocationMsgBody.setDevNo(devNo);
		return mLocationMsgBody;
	}

	@Override
	public String toString() {
		return "UploadLocationInfo [aMapLocation=" + location + ", sat=" + sat
				+ "]";
	}
}
