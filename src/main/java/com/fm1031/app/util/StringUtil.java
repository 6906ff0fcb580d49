/*
 * Holds the shared string rules: emptiness checks, a display-width count, phone and name
 * validation with precompiled patterns, and lenient number and size conversions. Every method
 * accepts null without throwing. The phone validators trim their input first, but isEnorCh does
 * not.
 */
package com.fm1031.app.util;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String checks and conversions shared by the screens.
 */
public class StringUtil {

    /** Mainland mobile number: 11 digits starting with 1 and a second digit of 3 to 9. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** Fixed-line number with an optional area code, e.g. 0571-88886666 or 88886666. */
    private static final Pattern PHONE = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}$");
    /** Letters, digits, underscore and Chinese characters only. */
    private static final Pattern EN_OR_CH = Pattern.compile("^[a-zA-Z0-9_\\u4e00-\\u9fa5]+$");

    /**
     * True for null or "" only; a blank string is not empty here.
     */
    public static boolean empty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null, blank text and the text "null" (as a missing server value arrives).
     */
    public static boolean emptyAll(String str) {
        if (str == null) {
            return true;
        }
        String s = str.trim();
        // After trimming and lowercasing, "NULL" and " Null " are also treated as empty.
        return s.length() == 0 || "null".equals(s.toLowerCase(Locale.US));
    }

    /**
     * The string itself, or def when emptyAll judges it empty.
     */
    public static String getRealStr(String str, String def) {
        return emptyAll(str) ? def : str;
    }

    /**
     * A user id of 0 or below means no user.
     */
    public static boolean isUserEmpty(int userId) {
        return userId <= 0;
    }

    /**
     * Length in display units: characters beyond ASCII (e.g. Chinese) count 2, the rest 1, so
     * "ab中" is 4.
     */
    public static int strLength(String str) {
        if (str == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            // Counts UTF-16 chars, so a character outside the Basic Multilingual Plane is two
            // surrogates and counts 4.
            len += str.charAt(i) > 127 ? 2 : 1;
        }
        return len;
    }

    /**
     * A mainland mobile number, e.g. 13812345678.
     */
    public static boolean isMobile(String str) {
        // Example: " 13812345678 " passes after trimming, while 12812345678 fails on its second
        // digit.
        return str != null && MOBILE.matcher(str.trim()).matches();
    }

    /**
     * A contact number: a mobile number or a fixed-line number.
     */
    public static boolean isMobileNO(String str) {
        if (str == null) {
            return false;
        }
        String s = str.trim();
        // Example: 0571-88886666 fails MOBILE and matches PHONE with area code 0571; a bare 7- or
        // 8-digit number also passes.
        return MOBILE.matcher(s).matches() || PHONE.matcher(s).matches();
    }

    /**
     * Only letters, digits, underscore and Chinese characters.
     */
    public static boolean isEnorCh(String str) {
        // There is no trim, so a leading space fails. An empty string also fails, because the
        // pattern needs at least one character.
        return str != null && EN_OR_CH.matcher(str).matches();
    }

    /**
     * The number in str, or 0 when it is not one.
     */
    public static int toInt(String str) {
        if (str == null) {
            return 0;
        }
        try {
            // Trimmed first, so " 42 " gives 42. Decimals such as "1.5" and values beyond the int
            // range give 0.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Bytes shown as megabytes with two decimals, e.g. 1572864 gives "1.50M".
     */
    public static String byte2Mb(int bytes) {
        // Float division keeps the fraction, and Locale.US forces a dot as the decimal separator
        // whatever the device locale.
        return String.format(Locale.US, "%.2fM", bytes / (1024f * 1024f));
    }
}
