/*
 * Gson-mapped prize record whose pictures arrive as ImageInfoModel entries.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A prize I won shaking.
 */
public class Prize implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int id;
	@Expose
	public String content;
	@Expose
	public String createtime;
	@Expose
	public ArrayList<ImageInfoModel> pic;

	/**
	 * Prints the picture list through the list's own toString.
	 */
	@Override
	public String toString() {
		return "Prize [id=" + id + ", content=" + content + ", createtime=" + createtime + ", pic=" + pic + "]";
	}
}
