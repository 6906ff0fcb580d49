/*
 * Small string helpers: an emptiness test that treats null as empty, and a lowercase hex MD5 of
 * the UTF-8 bytes.
 */
package com.obrinex.lib_eco_im.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * To 字符串工具
 */
public final class IMStringUtils {

    private IMStringUtils() {}

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 32 位小写 MD5; null 输入返回 null
     */
    public static String toMd5(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("utf-8")));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The mask drops the sign extension of the byte: for 0xA5 (-91), b >> 4 is -6, and
                // -6 & 0xf is 10, giving 'a'; the low half, 5, gives '5'.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
