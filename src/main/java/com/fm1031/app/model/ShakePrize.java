/*
 * Gson-bound prize data. number and surplus are strings while coin is an int, so the counts must
 * be parsed before they are compared or subtracted.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A prize that can be won by shaking: how many there are, how many are left and the coins needed.
 */
public class ShakePrize implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int id;
	@Expose
	public String name;
	@Expose
	public String number;
	@Expose
	public String surplus;
	@Expose
	public String sponsor;
	@Expose
	public int coin;
	@Expose
	public String pic;
}
