/*
 * createtime is a long, and SystemMessageManager stores the newest one as its read mark.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A system message; createtime is in seconds.
 */
public class SystemNotice implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int type;
	@Expose
	public String title;
	@Expose
	public String content;
	@Expose
	public long createtime;
}
