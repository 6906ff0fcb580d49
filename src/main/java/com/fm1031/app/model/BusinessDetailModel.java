/*
 * Gson target for a business detail payload, with coordinates, phone and hit count kept as
 * strings.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

public class BusinessDetailModel {
	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public String hits;
	@Expose
	public String longitude;
	@Expose
	public String telephone;
	@Expose
	public ArrayList<ImageInfoModel> pic;
	@Expose
	public String address;
	@Expose
	public String latitude;
	/**
	 * Free-form key/value pairs from the extra object; it stays null when the key is absent.
	 */
	@Expose
	public Map<String, String> extra;
	/**
	 * Read from the type_code key.
	 */
	@Expose
	@SerializedName("type_code")
	public String typeCode;
	@Expose
	public String url;
}
