/*
 * Thin wrapper that returns AESHelper.getEncryptStr's result unchanged, including null on failure.
 */
package com.fm1031.app.util;

/**
 * AES encryption under the same rule as {@link AESHelper}.
 */
public class AESEncrypt {

    public static String encrypt(String key, String content) {
        return AESHelper.getEncryptStr(key, content);
    }
}
