/*
 * Gson-mapped wrapper around one picture string, used as the element type of
 * CircleDetailsModel.userLists.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A circle member's head picture.
 */
public class Avatar implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String avatar;
}
