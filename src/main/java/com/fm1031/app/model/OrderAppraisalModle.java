/*
 * Gson-mapped appraisal in which every field, the scores included, is a string that callers must
 * parse.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * My appraisal of an order, with the merchant it is about; the scores are numeric strings.
 */
public class OrderAppraisalModle implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String commentId;
	@Expose
	public String businessName;
	@Expose
	public String businessAddress;
	@Expose
	public String businessDrill;
	@Expose
	public String businessHead;
	@Expose
	public String commentServiceScore;
	@Expose
	public String commentProScore;
	@Expose
	public String commentContent;
}
