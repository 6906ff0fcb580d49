/*
 * Empty serializable type with no fields of its own.
 */
package com.fm1031.app.model;

import java.io.Serializable;

/**
 * A new-message entry; only passed through BlackListHelper.newMsgFilter.
 */
public class NewMsgModel implements Serializable {
	private static final long serialVersionUID = 1L;
}
