package com.fm1031.app.util;

import android.content.Context;

public class LocationUtil {
	public static float getLatitude(Context context) {
		float deflatitude = Float.parseFloat("36.650997");
		float bdLat = KV.getFloat("lat", deflatitude);
		return bdLat;
	}

	public static float getLongitude(Context context) {
		float deflongtitude = Float.parseFloat("117.1205");
		float bdLon = KV.getFloat("lon", deflongtitude);
		return bdLon;
	}

	public static float getLatitudeDirect(Context context) {
		float deflatitude = Float.parseFloat("0.0");
		float bdLat = KV.getFloat("lat", deflatitude);
		return bdLat;
	}

	public static float getLongitudeDirect(Context context) {
		float deflongtitude = Float.parseFloat("0.0");
		float bdLon = KV.getFloat("lon", deflongtitude);
		return bdLon;
	}

}
