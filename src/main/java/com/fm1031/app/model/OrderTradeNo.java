/*
 * Gson fills the private field by reflection, and only a getter is offered, so code cannot change
 * the value.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The trade number the server gives an order before it is paid.
 */
public class OrderTradeNo implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	private String out_trade_no;

	public String getOut_trade_no() {
		return out_trade_no;
	}
}
