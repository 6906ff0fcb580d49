/*
 * Holds one mutable static string, CIRCLE_ICON, shared across the app.
 */
package com.fm1031.app.activity.faq.circle;

public class CircleHelper {

	public static String CIRCLE_ICON = "";

}
