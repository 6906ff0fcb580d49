/*
 * Fixes the behaviour of StringUtil's input checks: emptiness tests, fallback text, mobile and
 * fixed-line numbers, weighted name length, allowed name characters, user ids and lenient int
 * parsing.
 */
package com.fm1031.app.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The input checks registration, login and the publish forms rely on. */
public class StringUtilTest {

    @Test
    public void emptinessAndFallback() {
        assertTrue(StringUtil.empty(null));
        assertTrue(StringUtil.empty(""));
        // empty counts only null and "" as empty, so a single space is text.
        assertFalse(StringUtil.empty(" "));
        // emptyAll also treats blanks and the server's "null" as missing
        assertTrue(StringUtil.emptyAll("  "));
        assertTrue(StringUtil.emptyAll("null"));
        // A zero-like number is not treated as missing.
        assertFalse(StringUtil.emptyAll("0.0"));
        assertEquals("未知用户", StringUtil.getRealStr("null", "未知用户"));
        assertEquals("张三", StringUtil.getRealStr("张三", "未知用户"));
    }

    @Test
    public void phoneNumbers() {
        assertTrue(StringUtil.isMobile("13812345678"));
        // Eleven digits starting with 1 fail when the second digit is 2, and ten digits fail
        // whatever the prefix.
        assertFalse(StringUtil.isMobile("12812345678"));
        assertFalse(StringUtil.isMobile("1381234567"));
        assertFalse(StringUtil.isMobile("0571-8888666"));
        // a contact number may also be a fixed line
        assertTrue(StringUtil.isMobileNO("0571-88886666"));
        assertTrue(StringUtil.isMobileNO("13812345678"));
        assertFalse(StringUtil.isMobileNO("abc"));
    }

    @Test
    public void userNameRules() {
        // Chinese characters count double, so "张三ab" is 6 units (the name must be 4 to 20)
        assertEquals(6, StringUtil.strLength("张三ab"));
        // Letters, digits and the underscore count one unit each.
        assertEquals(3, StringUtil.strLength("a1_"));
        assertTrue(StringUtil.isEnorCh("张三abc_12"));
        // A space or an @ makes a name invalid, while Chinese characters, letters, digits and the
        // underscore are allowed.
        assertFalse(StringUtil.isEnorCh("ab c"));
        assertFalse(StringUtil.isEnorCh("ab@c"));
        // User id 0 counts as no user, and a positive id as a user.
        assertTrue(StringUtil.isUserEmpty(0));
        assertFalse(StringUtil.isUserEmpty(15));
        assertEquals(0, StringUtil.toInt("x"));
        // toInt trims surrounding blanks before parsing and returns 0 for text that is not a
        // number.
        assertEquals(3, StringUtil.toInt(" 3 "));
    }
}
