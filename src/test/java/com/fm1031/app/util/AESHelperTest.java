/*
 * Encrypts fixed texts with AESHelper and AESEncrypt and compares the Base64 output with known
 * ciphertexts. It then checks that decryption restores the text, and that a wrong key gives null.
 */
package com.fm1031.app.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The cipher shared with the server (registration code, login token, payment codes). The
 * expected texts were made with openssl, e.g.
 * echo -n hello | openssl enc -aes-128-ecb -K 30313233343536373839616263646566 | base64
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AESHelperTest {

    @Test
    public void matchesOpensslVectors() {
        // A key of exactly 16 characters is used as it is, and the cipher output comes back Base64
        // encoded.
        assertEquals("Z0x+8454yr2c7JwSWCOmOQ==", AESHelper.getEncryptStr("0123456789abcdef", "hello"));
        // a 32-character MD5 key is cut to its first 16 characters
        assertEquals("rp99+SNV3byIWPUIysOP7Q==",
                AESHelper.getEncryptStr("d41d8cd98f00b204e9800998ecf8427e", "注册码2016"));
        // a short key (a password) is padded with zero bytes
        assertEquals("iFhydPobcnaFmOVSRWkNeA==", AESEncrypt.encrypt("pw", "A1"));
    }

    @Test
    public void decryptsAndRejectsWrongKey() {
        // The same 32-character key decrypts the second vector back to its text, so getDecryptStr
        // cuts the key the same way encryption does.
        assertEquals("注册码2016", AESHelper.getDecryptStr("d41d8cd98f00b204e9800998ecf8427e", "rp99+SNV3byIWPUIysOP7Q=="));
        // A non-matching key makes getDecryptStr return null rather than throw.
        assertNull(AESHelper.getDecryptStr("wrong-key-000000", "rp99+SNV3byIWPUIysOP7Q=="));
    }
}
