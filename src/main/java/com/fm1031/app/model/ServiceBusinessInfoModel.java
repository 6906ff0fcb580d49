/*
 * Every field is a string, even the numeric ones, so callers parse businessDrill and
 * businessDistance themselves and must expect null or text that is not a number.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A merchant in the service lists; businessDrill is its diamonds (0-10) as a numeric string.
 */
public class ServiceBusinessInfoModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String id;
	@Expose
	public String businessName;
	@Expose
	public String businessAddress;
	@Expose
	public String businessDistance;
	@Expose
	public String businessDrill;
	@Expose
	public String businessPic;
}
