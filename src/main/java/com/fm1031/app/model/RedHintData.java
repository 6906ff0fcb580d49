/*
 * Gson fills these six int fields from the server's answer. @Expose only takes effect when Gson is
 * built with excludeFieldsWithoutExposeAnnotation, and every field here carries it.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Latest ids and counts that decide the red dots: newest activity, announcement and prize id,
 * my prize and message counts, and the newest Android version code.
 */
public class RedHintData implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int activity;
	@Expose
	public int announce;
	@Expose
	public int new_prize;
	@Expose
	public int my_prize;
	@Expose
	public int message;
	@Expose
	public int androidVersion;
}
