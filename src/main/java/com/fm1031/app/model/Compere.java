/*
 * Gson-mapped host entry whose id, role and name match the fields of PubToObjectItem.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A host (主持人) or service account that questions can be addressed to.
 */
public class Compere implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int id;
	@Expose
	public int role;
	@Expose
	public String name;
	@Expose
	public String note; // 节目
	@Expose
	public String head;

	@Override
	public String toString() {
		return "Compere [id=" + id + ", role=" + role + ", name=" + name + ", note=" + note + ", head=" + head + "]";
	}
}
