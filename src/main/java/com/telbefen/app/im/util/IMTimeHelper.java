/*
 * Current time in seconds as an int, made by dividing the millisecond clock by 1000.
 */
package com.telbefen.app.im.util;

/**
 * Times as the chat server writes them.
 */
public class IMTimeHelper {

	/** Now in whole seconds (a 10-digit Unix time stamp). */
	public static int get10TimStamp() {
		return (int) (System.currentTimeMillis() / 1000);
	}
}
