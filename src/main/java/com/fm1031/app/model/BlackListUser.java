/*
 * Gson-mapped black-list entry; blackId is numeric, while the name and time stay strings.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A user on my black list.
 */
public class BlackListUser implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int blackId;
	@Expose
	public String userName;
	@Expose
	public String createtime;
}
