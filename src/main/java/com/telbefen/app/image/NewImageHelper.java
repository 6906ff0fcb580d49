/*
 * Builds strings only; nothing checks that a key exists. A thumbnail adds "thumb" straight after
 * the key. Only the two-argument form falls back to a resource URI, for a null or empty key.
 */
package com.telbefen.app.image;

import android.text.TextUtils;

/**
 * Picture addresses for Fresco views: a picture key of the media server becomes its full or
 * thumbnail URL; a drawable becomes a res:// URI.
 */
public class NewImageHelper {

	private static final String PIC_URL = "http://media.carservice.example/get.php?id=";

	/** Full-size picture of a key. */
	public static String getPicUrl(String picKey) {
		return PIC_URL + picKey;
	}

	/** Thumbnail of a key. */
	public static String getPicThumUrl(String picKey) {
		return PIC_URL + picKey + "thumb";
	}

	/** Thumbnail of a key, or the drawable when there is no key. */
	public static String getPicThumUrl(String picKey, int defaultResId) {
		if (TextUtils.isEmpty(picKey)) {
			return getDefaultImageUriStr(defaultResId);
		}
		return getPicThumUrl(picKey);
	}

	/** A drawable or mipmap of the app as a URI Fresco loads. */
	public static String getDefaultImageUriStr(int resId) {
		return "res:///" + resId;
	}
}
