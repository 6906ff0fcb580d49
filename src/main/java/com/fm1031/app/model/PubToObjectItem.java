/*
 * Plain value set through its constructor, with no @Expose marks; its id, role and name mirror
 * Compere's fields.
 */
package com.fm1031.app.model;

import java.io.Serializable;

/**
 * Whom a new question is addressed to (a host or service account).
 */
public class PubToObjectItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public int role;
	public String name;

	public PubToObjectItem(int id, int role, String name) {
		this.id = id;
		this.role = role;
		this.name = name;
	}
}
