/*
 * Gson-mapped friend entry in which distance and series arrive as text.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A car friend in the friend lists and search results; sex 1 is male.
 */
public class CarFriendModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int userId;
	@Expose
	public String userName;
	@Expose
	public String avatar;
	@Expose
	public int sex;
	@Expose
	public String signature;
	@Expose
	public String distance;
	@Expose
	public String series;
	/**
	 * The capitalised name is kept so that Gson, which matches JSON keys by field name, finds the
	 * key.
	 */
	@Expose
	public String Brand_logo_name;
}
