/*
 * Gson-mapped car record whose capitalised keys are matched by field name.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A car as the add/edit-car answer returns it (code 0 when the plate was accepted); index ("1" or "2") is the slot, set locally.
 */
public class MyCarInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String Brand_Series;
	@Expose
	public String Brand_Series_type;
	@Expose
	public String Brand_logo_name;
	@Expose
	public String Manufacturer_logo_name;
	@Expose
	public String default1;
	@Expose
	public String carNo;
	@Expose
	public String carEengine;
	@Expose
	public String carColor;
	@Expose
	public int code; // 0: 车牌验证通过，否则验证失败的原因

	public String index;
}
