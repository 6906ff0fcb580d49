/*
 * Gson-mapped holder for one activity's detail, with every field, counts and status included, kept
 * as a string.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Radio activity detail; status "1".."7" is the sign-up state shown by RadioActivityDetail.
 */
public class ActivityDetailModel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	@Expose
	public String id;
	@Expose
	public String name;
	/**
	 * A string, so the states 1 to 7 are compared as text, for example "3", not as numbers.
	 */
	@Expose
	public String status;
	@Expose
	public String questionId;
	@Expose
	public String address;
	@Expose
	public String number;
	@Expose
	public String date;
	@Expose
	public String hits;
	@Expose
	public String total; // 已报名人数
	@Expose
	public ArrayList<ImageInfoModel> pic;
	/**
	 * A count kept as text, like the other counts here.
	 */
	@Expose
	public String comment_total;
	@Expose
	public String comment_content;
	@Expose
	public String comment_pic;
	@Expose
	public String comment_userName;
	@Expose
	public String comment_time;
}
