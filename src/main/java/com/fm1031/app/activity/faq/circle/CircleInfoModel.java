/*
 * Data for one circle row. Every field carries @Expose, so Gson reads all of them whether or not
 * it is set to require the annotation, and getters give read-only access. Being Serializable with
 * a fixed serialVersionUID, it can be put into intents or bundles.
 */
package com.fm1031.app.activity.faq.circle;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 圈子列表项(热门圈子、大咖圈子、圈子搜索、我的圈子)
 */
public class CircleInfoModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Circle id; MyCircles sends it to CirclePosts as text in circleId.
	 */
	@Expose
	private int id;
	/** 圈子名称 */
	@Expose
	private String name;
	/** 已生成的内容条数 */
	@Expose
	private int count;
	/** 圈子人数 */
	@Expose
	private int number;
	/** 圈子图标(媒体id) */
	@Expose
	private String pic;
	/** 未读条数 */
	@Expose
	private int tagNum;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public int getNumber() {
		return number;
	}

	public String getPic() {
		return pic;
	}

	public int getTagNum() {
		return tagNum;
	}
}
