/*
 * Gson-mapped order record that holds every value, money included, as a string.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A merchant order: the merchant (head, name, address, drill = diamonds 0-10), the order number
 * and what it costs.
 */
public class OrderDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String businessId;
	@Expose
	public String businessName;
	@Expose
	public String businessAddress;
	@Expose
	public String head;
	@Expose
	public String drill;
	@Expose
	public String cardNo;
	@Expose
	public String consumeTime;
	/**
	 * Text, not a number, so the amount is shown exactly as sent.
	 */
	@Expose
	public String consumeMoney;
	@Expose
	public String content;
	@Expose
	public String createTime;
}
