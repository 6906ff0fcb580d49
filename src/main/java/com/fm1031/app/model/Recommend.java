/*
 * Gson-mapped recommendation with a numeric id and every other value, both URLs included, as a
 * string.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A recommendation (推荐) with its page and share URLs.
 */
public class Recommend implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int id;
	@Expose
	public String title;
	@Expose
	public String content;
	@Expose
	public String createtime;
	@Expose
	public String pic;
	@Expose
	public String url;
	@Expose
	public String shareUrl;
}
