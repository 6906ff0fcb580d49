/*
 * Both directions build the key through keySpec, so text encrypted here decrypts only with an
 * equal key text. Every failure is logged and turned into null, so callers must check the result
 * before using it.
 */
package com.fm1031.app.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of short texts shared with the server (registration code, login token, payment codes).
 * Rule: the key is the UTF-8 bytes of the key text, cut or zero-padded to 16 bytes (AES-128);
 * AES/ECB/PKCS5Padding; the cipher text travels as Base64 without line breaks.
 */
public class AESHelper {

    private static final String TAG = "AESHelper";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The Base64 cipher text of content, or null when it cannot be made.
     */
    public static String getEncryptStr(String key, String content) {
        // A null key or content throws inside the try as well, and therefore also yields null.
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
            // PKCS5 padding rounds up to whole 16-byte blocks: 5 bytes of UTF-8 give 16 bytes of
            // cipher text, and exactly 16 bytes give 32.
            byte[] out = cipher.doFinal(content.getBytes(UTF8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt fail", e);
            return null;
        }
    }

    /**
     * The plain text of a Base64 cipher text, or null when it does not decrypt with this key.
     */
    public static String getDecryptStr(String key, String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
            // A wrong key normally fails the padding check, and malformed Base64 fails the decode;
            // both land in the catch and return null.
            byte[] out = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(out, UTF8);
        } catch (Exception e) {
            Log.e(TAG, "decrypt fail", e);
            return null;
        }
    }

    private static SecretKeySpec keySpec(String key) {
        // Arrays.copyOf pads with zeros or truncates. A 6-byte key becomes those 6 bytes plus 10
        // zeros; a 20-byte key keeps its first 16, so keys that differ only after byte 16 act the
        // same.
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF8), 16), "AES");
    }
}
