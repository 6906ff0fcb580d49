/*
 * Gson model for one nearby ride-share user on the map: position as text, the user's role, and the
 * id of the post its marker opens.
 */
package com.fm1031.app.activity.discover.cityfreecar;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 地图上的附近顺风车用户
 */
public class MapUser implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String latitude;
	@Expose
	public String longitude;
	/** 1 车主, 其它为乘客 */
	@Expose
	public String type;
	/** 对应信息的id, 点击标记打开详情 */
	@Expose
	public String questionId;
}
