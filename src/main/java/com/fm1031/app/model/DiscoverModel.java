package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A Discover module: url names the action (or the web page), type tells the kind; isNew and
 * newTag are kept locally for the red mark and are cached with the list.
 */
public class DiscoverModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String id;
	@Expose
	public int type;
	@Expose
	public String name;
	@Expose
	public String describe;
	@Expose
	public String icon;
	@Expose
	public String url;
	@Expose
	public String newTag;

	public boolean isNew;
}
