/*
 * Plain serializable data for one nearby user shown as a map marker. Gson fills the @Expose
 * fields, and the time and coordinates arrive as text.
 */
package com.fm1031.app.util.map;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A user near a place on the map of nearby users (/Questions/nearby), shown as a marker.
 */
public class MapCircleUser implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int userId;
	@Expose
	public String userName;
	@Expose
	public String avatar;
	/** "1" 男 */
	@Expose
	public String sex;
	/** 车系 */
	@Expose
	public String series;
	/** 最后定位时间 */
	@Expose
	public String time;
	/**
	 * Coordinates stay strings here and must be parsed before building a map position.
	 */
	@Expose
	public String lastLatitude;
	@Expose
	public String lastLongitude;
}
