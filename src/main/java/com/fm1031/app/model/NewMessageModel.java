/*
 * Gson target for a message about a question. getQuestionId gives a fallback id, and
 * getQuestionModel reshapes the message into a Question.
 */
package com.fm1031.app.model;

import com.fm1031.app.util.StringUtil;
import com.google.gson.annotations.Expose;

public class NewMessageModel {
	
	@Expose
	public String id;
	
	@Expose
	public String questionId;
	
	@Expose
	public String userName;  
	
	@Expose
	public int is_public;      // 是否公开
	
	@Expose
	public int sex;
	
	@Expose
	public String avatar;
	
	@Expose
	public String content;
	
	@Expose
	public String createtime;
	
	@Expose
	public String toUserName;
	
	@Expose
	public String answerContent;
	
	/**
	 * Returns "0" whenever StringUtil.emptyAll flags questionId, so callers get "0" rather than an
	 * empty id.
	 */
	public String getQuestionId() {
		return !StringUtil.emptyAll(questionId) ? questionId : "0";
	}

	/**
	 * Maps questionId to Question.id and this message's own id to pushId, and answerContent to
	 * answercontent; Question fields not set here, such as praise or pic, keep their defaults.
	 */
	public Question getQuestionModel() {
		
		Question model = new Question();
		model.id = this.questionId;
		model.userName = this.userName;
		model.is_public = this.is_public;
		model.sex = this.sex;
		model.avatar = this.avatar;
		model.toUserName = this.toUserName;
		model.content = this.content;
		model.createtime = this.createtime;
		model.pushId = this.id;
		model.answercontent = this.answerContent;
		return model;
	}
}
