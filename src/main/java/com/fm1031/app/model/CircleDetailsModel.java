/*
 * Gson-mapped circle header plus the members' pictures, with the counts arriving as strings.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Circle detail: its name, picture, owner, counts and members.
 */
public class CircleDetailsModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String circleName;
	@Expose
	public String circlePic;
	@Expose
	public String circleUserName; // 圈主
	@Expose
	public String circlePostCount;
	@Expose
	public String circleUserCount;
	/**
	 * Each element carries only a picture string.
	 */
	@Expose
	public ArrayList<Avatar> userLists;
}
