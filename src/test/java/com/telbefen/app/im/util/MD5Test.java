/*
 * Pins MD5's two helpers to known digests. getMD5Str gives upper-case hex and getMessageDigest
 * lower-case, even for empty input. For Chinese text both hash the same UTF-8 bytes.
 */
package com.telbefen.app.im.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Login keys use getMD5Str (upper case, lower-cased by the callers); WeChat pay order codes use getMessageDigest. */
public class MD5Test {

    @Test
    public void knownDigests() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5.getMD5Str("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMessageDigest(new byte[0]));
        // UTF-8 bytes of the text
        assertEquals(MD5.getMessageDigest("张三".getBytes(java.nio.charset.StandardCharsets.UTF_8)),
                MD5.getMD5Str("张三").toLowerCase());
    }
}
