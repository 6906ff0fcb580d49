/*
 * Plain Gson-bound holder. type is an int code, so an answer without type reads as 0.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * What one shake gave: type tells goods, ad, activity, recommendation...; content, pic and url
 * describe it.
 */
public class ShakeResultModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String id;
	@Expose
	public int type;
	@Expose
	public String content;
	@Expose
	public String pic;
	@Expose
	public String url;
}
