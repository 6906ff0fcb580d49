/*
 * Null-tolerant string equality: a null first argument matches only null, otherwise equals
 * decides.
 */
package com.obrinex.lib_eco_fm.util;

/**
 * 字符串工具
 */
public class FMStringUtils {

    /**
     * Two nulls are equal; a null and a non-null are not.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
