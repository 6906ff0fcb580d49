/*
 * Gson-mapped post whose pictures arrive as a list of ImageInfoModel.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A post in a circle; id and userId are strings.
 */
public class CirclePostModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String id;
	@Expose
	public String userId;
	@Expose
	public String userName;
	@Expose
	public String avatar;
	@Expose
	public String content;
	/**
	 * Spelled createTime here, unlike createtime in Answer and Prize, because Gson matches the
	 * exact key.
	 */
	@Expose
	public String createTime;
	@Expose
	public String cityCode;
	@Expose
	public ArrayList<ImageInfoModel> pic;
}
