/*
 * Hashes bytes with the platform MD5 and writes each digest byte as two hex characters, upper- or
 * lower-case according to the table passed to toHex.
 */
package com.telbefen.app.im.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as hex strings.
 */
public class MD5 {

	private static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();
	private static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();

	/** MD5 of the string's UTF-8 bytes, upper-case hex (callers lower-case it where needed). */
	public static String getMD5Str(String str) {
		try {
			return toHex(digest(str.getBytes("UTF-8")), HEX_UPPER);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available on Java platforms, so this checked exception is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	/** MD5 of the bytes, lower-case hex (the WeChat pay form). */
	public static String getMessageDigest(byte[] buffer) {
		return toHex(digest(buffer), HEX_LOWER);
	}

	private static byte[] digest(byte[] bytes) {
		try {
			return MessageDigest.getInstance("MD5").digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this checked exception is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] md, char[] hex) {
		char[] out = new char[md.length * 2];
		for (int i = 0; i < md.length; i++) {
			// ">>> 4" then "& 0x0f" takes the high nibble without sign extension. For example,
			// byte 0xA7 (-89) gives 'A' then '7', so a 16-byte digest becomes 32 characters.
			out[2 * i] = hex[(md[i] >>> 4) & 0x0f];
			out[2 * i + 1] = hex[md[i] & 0x0f];
		}
		return new String(out);
	}
}
