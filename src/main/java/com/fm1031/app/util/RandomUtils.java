/*
 * Builds random strings of a given length from 62 digits and ASCII letters, drawing each character
 * on its own from one shared SecureRandom.
 */
package com.fm1031.app.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 随机串: 商户订单号、加密用的随机 key
 */
public class RandomUtils {

	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final Random RANDOM = new SecureRandom();

	/**
	 * 由数字和字母组成的 length 位随机串
	 */
	public static String getOutTradeNo(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// nextInt(62) picks a uniform index from 0 to 61. A length of 0 skips the loop and
			// gives an empty string.
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
