/*
 * type is a string code, so callers compare it as text such as "1", not as a number. arg1 and arg2
 * only carry meaning for products.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A recommendation in the service lists; type "1" product (arg1 price, arg2 old price),
 * "2" activity, "3" shake, "4" merchant, "5" web page.
 */
public class SuggestGoodModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int id;
	@Expose
	public String type;
	@Expose
	public String title;
	@Expose
	public String pic;
	@Expose
	public String url;
	@Expose
	public String shareUrl;
	@Expose
	public String arg1;
	@Expose
	public String arg2;
}
