/*
 * Holds one comment on a topic as read from JSON, with author details, text, audio, pictures,
 * replies and praise data. Gson fills the reply and praise LinkedLists in JSON array order.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 话题消息中的评论列表
 */
public class TopicPostItemModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after fields change, as long as
	 * this value stays the same.
	 */
	private static final long serialVersionUID = 1L;

	@Expose
	public String id;
	@Expose
    public int userId;
	@Expose
    public String userName;
	@Expose
    public String avatar;
	@Expose
    public int sex;
	@Expose
    public String cityCode;
	@Expose
    public String signature;
	@Expose
    public String series;
	@Expose
    public int authentic;
	@Expose
    public int role;
	@Expose
    public String level;
	@Expose
    public String street;

	@Expose
	public String content;
	@Expose
    public AudioInfo audio;
	@Expose
	public ArrayList<ImageInfoModel> pic;
	@Expose
	public LinkedList<ReplyShellModel> reply;

	@Expose
	public String toUserName; // 回复人，暂不使用
	@Expose
	public String createtime;
	/**
	 * isPraise and isFriend read the keys is_praise and is_friend; isFriend is kept as a string,
	 * not a number.
	 */
	@Expose
    @SerializedName("is_praise")
    public int isPraise;
	@Expose
	public int count;
	@Expose
    public int status;

	@Expose
	@SerializedName("is_friend")
	public String isFriend;
	@Expose
	public int praise_count;
	@Expose
	public LinkedList<PraiseMemberModel> praise;

	/**
	 * Prints only a subset of fields; author details such as cityCode, role and level are left
	 * out.
	 */
	@Override
	public String toString() {
		return "TopicPostItemModel{" +
				"id='" + id + '\'' +
				", userId=" + userId +
				", userName='" + userName + '\'' +
				", avatar='" + avatar + '\'' +
				", sex=" + sex +
				", content='" + content + '\'' +
				", createtime='" + createtime + '\'' +
				", count=" + count +
				", pic=" + pic +
				", reply=" + reply +
				", praise_count=" + praise_count +
				'}';
	}
}
