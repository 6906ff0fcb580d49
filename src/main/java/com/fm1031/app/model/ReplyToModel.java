/*
 * Describes what a new reply answers: a post and, optionally, an existing reply and its author.
 */
package com.fm1031.app.model;

public class ReplyToModel {

	public TopicPostItemModel post;
	
	/**
	 * 问答id
	 */
	public String qid;
	
	/**
	 * 回复id
	 */
	public String rid;  
	
	/**
	 * 回复用户id
	 */
	public int uid;
	
	/**
	 * 回复用户名称
	 */
	public String uName;
	
	/**
	 * Integer.valueOf throws NumberFormatException when rsm.userId is null or not a decimal
	 * integer; for example, "42" gives uid 42.
	 */
	public static ReplyToModel obtain(TopicPostItemModel post, ReplyShellModel rsm) {
		
		ReplyToModel item = new ReplyToModel();
		item.post= post;
		item.qid = post.id;
		item.rid = rsm.id;
		item.uid = Integer.valueOf(rsm.userId);
		item.uName = rsm.userName;
		return item;
	}

	/**
	 * Targets the post itself, leaving rid and uName null and uid at 0.
	 */
	public static ReplyToModel obtain(TopicPostItemModel post) {
		
		ReplyToModel item = new ReplyToModel();
		item.post= post;
		item.qid = post.id;
		return item;
	}

}
