/*
 * Empty serializable type whose lists carry nothing but their length.
 */
package com.fm1031.app.model;

import java.io.Serializable;

/**
 * An activity a car friend took part in recently; only the list's size is read.
 */
public class RecentlyActivity implements Serializable {
	private static final long serialVersionUID = 1L;
}
