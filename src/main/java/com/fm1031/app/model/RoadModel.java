/*
 * Gson-bound report whose identity depends on id alone, so hash-based collections and equals
 * lookups treat reloaded copies of a report as one entry.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A road report on the map. Two reports are the same report when their ids are equal: the map
 * keeps one marker per report however often the list is loaded.
 */
public class RoadModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int id;
	@Expose
	public int type; // 路况类型
	@Expose
	public String content;
	@Expose
	public String latitude;
	@Expose
	public String longitude;
	@Expose
	public int userId;
	@Expose
	public String userName;
	@Expose
	public String avatar;
	@Expose
	public String sex;
	@Expose
	public String time;
	@Expose
	public String add_user;

	@Override
	public boolean equals(Object o) {
		// Content, position and author are ignored, so a reloaded report with edited text still
		// equals the old one.
		return o instanceof RoadModel && ((RoadModel) o).id == id;
	}

	@Override
	public int hashCode() {
		// Returning id keeps hashCode consistent with equals, because equal reports always share
		// an id.
		return id;
	}
}
