/*
 * Splits the Alipay answer on ';' into key=value parts, strips surrounding braces, and stores the
 * three known keys in static fields that callers read right after constructing.
 */
package com.fm1031.app.util.pay.alipay;

/**
 * Reads the text Alipay's PayTask returns, e.g.
 * resultStatus={9000};memo={...};result={...}. "9000" means paid. The values are kept in static
 * fields (screens read them as Result.resultStatus), so they are those of the last result read.
 */
public class Result {

    public static String resultStatus;
    public static String memo;
    public static String result;

    public Result(String rawResult) {
        // Cleared first so a null answer, or one missing a key, leaves null instead of the
        // previous answer's values.
        resultStatus = null;
        memo = null;
        result = null;
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            int eq = part.indexOf('=');
            // Parts without '=' are skipped; keys other than the three are ignored.
            if (eq < 0) {
                continue;
            }
            String key = part.substring(0, eq).trim();
            String value = unwrap(part.substring(eq + 1).trim());
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("memo".equals(key)) {
                memo = value;
            } else if ("result".equals(key)) {
                result = value;
            }
        }
    }

    /** "{9000}" gives "9000". */
    private static String unwrap(String v) {
        // Only a value that both starts and ends with a brace is unwrapped; "{9000" stays as it
        // is.
        if (v.startsWith("{") && v.endsWith("}")) {
            return v.substring(1, v.length() - 1);
        }
        return v;
    }
}
