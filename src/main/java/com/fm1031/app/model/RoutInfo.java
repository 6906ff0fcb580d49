/*
 * Four Gson-bound strings with no logic; each stays null when the answer lacks its key.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The promotion shown on the road screen: a title with its page and picture.
 */
public class RoutInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String id;
	@Expose
	public String title;
	@Expose
	public String url;
	@Expose
	public String pic;
}
