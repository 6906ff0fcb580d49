/*
 * Gson-mapped pair of plate number and car colour, both strings.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The car an illegal-record push is about.
 */
public class IllegalCarData implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String carNo;
	@Expose
	public String carColor;
}
