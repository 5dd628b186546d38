/*
 * String emptiness check; a string of spaces is not empty.
 */
package com.syvinix.webplugins.utils;

/**
 * Null and empty checks.
 */
public class EmptyUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
