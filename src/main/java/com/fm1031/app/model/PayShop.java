/*
 * Serializable Gson record tying a consumed item, a shop and a coupon together with price data.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PayShop implements Serializable{

	@Expose
	public int consumeId;
	
	@Expose
	public int id;
	
	@Expose
	public String name;
	
	/**
	 * An int, while money is a string, so comparing the two needs conversion.
	 */
	@Expose
	public int leasePrice;
	
	@Expose
	public int couponId;
	
	@Expose
	public String money;
	
	@Expose
	public String pic;
	
	public PayShop(){}

}
