/*
 * Plain holder of two strings, without @Expose marks.
 */
package com.fm1031.app.model;

import java.io.Serializable;

/**
 * A circle just created: its id from the server and the name typed in.
 */
public class FaqCircleModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
}
