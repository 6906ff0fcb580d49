/*
 * Gson-mapped reservation with an int status and every other field as a string.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A merchant reservation of mine; status -1 failed, 1 reserved.
 */
public class MyOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String id;
	@Expose
	public int status;
	@Expose
	public String businessName;
	@Expose
	public String createTime;
	@Expose
	public String pic;
}
