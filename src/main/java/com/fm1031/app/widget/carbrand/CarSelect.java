/*
 * One lazily created, process-wide record: callers read and write its public fields directly, and
 * every getInstance call returns that same object.
 */
package com.fm1031.app.widget.carbrand;

import java.io.Serializable;

/**
 * The car model picked in CarBrand: the series name, its code and its type. CarBrand returns it
 * as the "CarSelect" extra; the shared instance's closeCarSelect tells the picker screens to
 * close once a choice is made.
 */
public class CarSelect implements Serializable {
	private static final long serialVersionUID = 1L;

	private static CarSelect instance;

	public String Brand_Series;
	public String Brand_Series_code;
	public String Brand_Series_type;
	public boolean closeCarSelect;

	/**
	 * Synchronized, so two threads making the first call cannot create two instances.
	 */
	public static synchronized CarSelect getInstance() {
		if (instance == null) {
			instance = new CarSelect();
		}
		return instance;
	}
}
