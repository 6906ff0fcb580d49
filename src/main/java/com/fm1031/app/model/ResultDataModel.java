/*
 * Gson binds the single field; an answer without count leaves it at the int default 0.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Answer to a repair or maintenance request: how many merchants it went to.
 */
public class ResultDataModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int count;
}
