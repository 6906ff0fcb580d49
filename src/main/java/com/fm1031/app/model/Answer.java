/*
 * Gson-mapped reply that carries its author's profile values, plus a static isCaiNa flag shared by
 * every instance.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Reply to a question or an announcement.
 */
public class Answer implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Whether the question shown has already accepted (采纳) an answer. */
	public static boolean isCaiNa = false;

	@Expose
	public int id;
	@Expose
	public int userId;
	@Expose
	public String userName;
	@Expose
	public String avatar;
	@Expose
	public int sex;
	@Expose
	public int role;
	@Expose
	public int authentic;
	@Expose
	public String content;
	@Expose
	public String createtime;
	@Expose
	public String cityCode;
	@Expose
	public String toUserName;
	@Expose
	public String status; // 2 屏蔽, 3 锁定

	/**
	 * Leaves out avatar, sex, authentic, createtime and cityCode.
	 */
	@Override
	public String toString() {
		return "Answer [id=" + id + ", userId=" + userId + ", userName=" + userName + ", role=" + role
				+ ", content=" + content + ", toUserName=" + toUserName + ", status=" + status + "]";
	}
}
