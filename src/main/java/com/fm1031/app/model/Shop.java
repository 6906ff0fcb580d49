/*
 * Gson-bound shop with its logo pictures and a nested position. The distance arrives twice, as the
 * text distance and as the number dis.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop in the shop lists; passed to ShopDetailWeb as an extra.
 */
public class Shop implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int id;
	@Expose
	public String name;
	@Expose
	public String address;
	@Expose
	public String telephone;
	@Expose
	public String distance;
	@Expose
	public double dis; // 距离，公里
	@Expose
	public String drill;
	@Expose
	public int Business_action; // 大于0：有优惠活动
	@Expose
	public ArrayList<ImageInfoModel> logo;
	@Expose
	public Gps gps;

	/** The shop's position: x latitude, y longitude. */
	public static class Gps implements Serializable {
		/**
		 * Gps must be Serializable too, or serializing a Shop that has a position fails with
		 * NotSerializableException.
		 */
		private static final long serialVersionUID = 1L;
		@Expose
		public String x;
		@Expose
		public String y;
	}
}
