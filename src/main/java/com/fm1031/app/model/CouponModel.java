/*
 * Serializable Gson record of a coupon, with amount, minimum price and end time kept as strings.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 优惠券
 */
public class CouponModel implements Serializable{
	@Expose
	public int id;
	@Expose
	public String money;
	@Expose
	public String endtime;
	@Expose
	public String business_name;
	@Expose
	public String leastPrice;
}
