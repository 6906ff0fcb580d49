/*
 * Gson-mapped merchant comment whose author fields carry the source_ prefix.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A comment on a merchant; purpose_pet_name is the user it answers, if any.
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String source_avatar;
	@Expose
	public String source_sex;
	@Expose
	public String source_pet_name;
	@Expose
	public String purpose_pet_name;
	@Expose
	public String origin;
	@Expose
	public String createtime;
	/**
	 * The capitalised field name matches the JSON key that Gson reads by field name.
	 */
	@Expose
	public String Business_comment_content;
}
