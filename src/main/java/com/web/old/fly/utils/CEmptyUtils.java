/*
 * Counts a string as empty only when it is null or has zero length, so a string of spaces is not
 * empty.
 */
package com.web.old.fly.utils;

/**
 * 判空工具
 */
public class CEmptyUtils {

    private CEmptyUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
