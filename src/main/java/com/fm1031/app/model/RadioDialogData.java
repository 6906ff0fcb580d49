/*
 * Serializable holder for a single-choice dialog: a string-array resource id, a title and the
 * preselected index.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RadioDialogData implements Serializable{
	
	@Expose
	public int stringArrayId;
	@Expose
	public String title;
	@Expose
	public int selectIndex;
	
	/**
	 * No no-argument constructor is declared, so creating one needs all three values.
	 */
	public RadioDialogData(int stringArrayId, String title, int selectIndex) {
		super();
		this.stringArrayId = stringArrayId;
		this.title = title;
		this.selectIndex = selectIndex;
	}
}
