/*
 * Gson-bound. Each slot is a number, an engine and a colour carrying suffix 1 or 2, and the field
 * names must match the server's keys exactly as spelled.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Both car slots after switching the current car; default1 ("1" or "2") is the current slot.
 */
public class SwitchCarInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String carNo1;
	@Expose
	public String carEengine1;
	@Expose
	public String carColor1;
	@Expose
	public String carNo2;
	@Expose
	public String carEengine2;
	@Expose
	public String carColor2;
	@Expose
	public String default1;
}
