/*
 * Gson-mapped goods entry whose prices and sales count all arrive as strings.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A merchant's goods (car wash etc.).
 */
public class GoodListModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String id;
	@Expose
	public String title;
	@Expose
	public String currentPrice;
	@Expose
	public String originalPrice;
	@Expose
	public String sellNum;
	@Expose
	public String pic;
}
