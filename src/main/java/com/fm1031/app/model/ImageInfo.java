/*
 * Plain bean with getters and setters and no @Expose marks.
 */
package com.fm1031.app.model;

import java.io.Serializable;

/**
 * A local picture picked for upload: data is its file path; id 0 marks the "add picture" cell;
 * orientation is the rotation to apply before upload (0: none).
 */
public class ImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0, so a new instance counts as the add-picture cell until setId changes it.
	 */
	private int id;
	private String data;
	/**
	 * Stored as given; nothing in this class applies the rotation.
	 */
	private int orientation;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	@Override
	public String toString() {
		return "ImageInfo [id=" + id + ", data=" + data + ", orientation=" + orientation + "]";
	}
}
