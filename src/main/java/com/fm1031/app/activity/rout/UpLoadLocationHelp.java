/*
 * Shifts a GPS point into the map's coordinates. Points outside a rough bounding box come back
 * unchanged. For the rest, transformLat and transformLon are evaluated on the offset from 105°E
 * 35°N, and the results are turned from distance into degrees using the ellipsoid's curvature at
 * that latitude.
 */
package com.fm1031.app.activity.rout;

import com.amap.api.maps.model.LatLng;

/**
 * 上报位置的坐标换算: 定位上报的是GPS(WGS-84)坐标, 高德地图显示用的是国测局(GCJ-02)坐标
 */
public class UpLoadLocationHelp {

	private static final double PI = 3.14159265358979324;
	/** 长半轴 */
	private static final double A = 6378245.0;
	/** 扁率 */
	private static final double EE = 0.00669342162296594323;

	/**
	 * GPS坐标转换为高德地图坐标, 国外的坐标不做偏移
	 */
	public static LatLng transformGPS(LatLng gps) {
		double lat = gps.latitude;
		double lon = gps.longitude;
		if (outOfChina(lat, lon)) {
			return gps;
		}
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Latitude is divided by the meridian radius A(1-EE)/(1-EE·sin²φ)^1.5 and longitude by the
		// parallel radius A·cosφ/√(1-EE·sin²φ), then multiplied by 180/PI to give degrees.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		return new LatLng(lat + dLat, lon + dLon);
	}

	private static boolean outOfChina(double lat, double lon) {
		// The test is a rectangle, not a border, so foreign points that fall inside it are still
		// shifted.
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}
}
