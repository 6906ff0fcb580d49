/*
 * Reads the last stored coordinates from KV. The plain getters fall back to fixed coordinates when
 * none are stored, while the Direct getters fall back to 0.0, which callers can test for.
 */
package com.fm1031.app.util;

import android.content.Context;

public class LocationUtil {
	public static float getLatitude(Context context) {
		float deflatitude = Float.parseFloat("36.650997");
		return KV.getFloat("lat", deflatitude);
	}

	public static float getLongitude(Context context) {
		float deflongtitude = Float.parseFloat("117.1205");
		return KV.getFloat("lon", deflongtitude);
	}

	public static float getLatitudeDirect(Context context) {
		float deflatitude = Float.parseFloat("0.0");
		return KV.getFloat("lat", deflatitude);
	}

	public static float getLongitudeDirect(Context context) {
		float deflongtitude = Float.parseFloat("0.0");
		return KV.getFloat("lon", deflongtitude);
	}

}
