/*
 * Gson-mapped list entry for a radio activity, with a numeric id and status.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Radio activity in a list; status 1 进行中, 2 停止, 0 已结束.
 */
public class ActivityModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int id;
	@Expose
	public String title;
	/**
	 * An int here, unlike the string status in ActivityDetailModel.
	 */
	@Expose
	public int status;
	@Expose
	public String date;
	@Expose
	public String number; // 名额
	@Expose
	public ArrayList<ImageInfoModel> pic_cover;
}
