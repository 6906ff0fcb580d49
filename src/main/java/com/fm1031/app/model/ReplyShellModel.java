/*
 * Serializable Gson record of one reply, carrying the replier, the replied-to user and the
 * replied-to content.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 外壳
 */
public class ReplyShellModel implements Serializable{
	@Expose
	public String id;
	@Expose
	public int  authentic;
	@Expose
	public String  avatar;
	@Expose
	public String  cityCode;
	@Expose
	public String  content;
	/**
	 * A long here, unlike the string times in the other models.
	 */
	@Expose
	public long  createtime;
	@Expose
	public String  status;
	@Expose
	public String  street;
	/**
	 * A string; ReplyToModel.obtain parses it to an int.
	 */
	@Expose
	public String  userId;
	@Expose
	public String  toUserId;
	@Expose
	public String  toUserName;
	@Expose
	public int  sex;
	@Expose
	public int  role;
	@Expose
	public String  toContent;
	@Expose
	public String  userName;
}
