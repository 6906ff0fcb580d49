/*
 * Formats a message timestamp relative to the current day in the device's default time zone, and
 * tests whether two timestamps are more than a minute apart.
 */
package com.obrinex.lib_eco_im.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * To 消息时间显示
 */
public final class IMTimeUtils {

    private static final long ONE_MINUTE = 60 * 1000L;

    private IMTimeUtils() {}

    /**
     * 今天 "HH:mm", 昨天 "昨天 HH:mm", 今年 "MM-dd HH:mm", 更早 "yyyy-MM-dd HH:mm"
     *
     * @param timeMillis 毫秒
     */
    public static String getDisplayTime(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);

        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else {
            // Days are compared only within one year, so the last day of a year seen on the first
            // day of the next takes the full yyyy form above, not 昨天; a later day of the same year
            // gives a negative count and falls to MM-dd.
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                pattern = "HH:mm";
            } else if (days == 1) {
                pattern = "昨天 HH:mm";
            } else {
                pattern = "MM-dd HH:mm";
            }
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
    }

    public static boolean moreThanOneMinute(long timeMillis1, long timeMillis2) {
        // Exactly 60000 ms apart gives false; the order of the arguments does not matter.
        return Math.abs(timeMillis2 - timeMillis1) > ONE_MINUTE;
    }
}
