/*
 * Gson-mapped pair of parallel lists: provice.get(i) is the province whose cities are in
 * city.get(i).
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Provinces and, at the same index, each province's cities as code → name.
 */
public class CityData implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public ArrayList<String> provice;
	/**
	 * The keys are typed Object; TreeMap sorts them, so they must be mutually comparable.
	 */
	@Expose
	public ArrayList<TreeMap<Object, String>> city;
}
