/*
 * Gson-mapped module whose identity rests on id alone. Lists, sets and maps therefore treat two
 * copies with equal ids as one, whatever their other fields hold.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A Discover module: id names it at the server (two models with the same id are the same module),
 * url names the action (or the web page), type tells the kind; isNew and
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

	@Override
	public boolean equals(Object o) {
		// Two null ids count as equal; for example, two models with id "5" but different names are
		// equal.
		return o instanceof DiscoverModel && (id == null ? ((DiscoverModel) o).id == null : id.equals(((DiscoverModel) o).id));
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
