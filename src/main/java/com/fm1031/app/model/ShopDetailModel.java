/*
 * Gson-bound detail data. Unlike Shop, the id and position are plain strings, and pic holds the
 * pictures or is null when the answer has none.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop's detail page.
 */
public class ShopDetailModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public String address;
	@Expose
	public String telephone;
	@Expose
	public String latitude;
	@Expose
	public String longitude;
	@Expose
	public String hits;
	@Expose
	public ArrayList<ImageInfoModel> pic;
}
