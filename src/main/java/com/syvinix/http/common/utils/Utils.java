/*
 * Null-safe helpers: a fail-fast null check that returns its argument, plus emptiness tests for
 * text and collections.
 */
package com.syvinix.http.common.utils;

import java.util.Collection;
import java.util.Objects;

public class Utils {
    public static <T> T checkNotNull(T obj, String message) {
        return Objects.requireNonNull(obj, message);
    }

    public static boolean isEmpty(CharSequence text) {
        // A String holding the literal "null" also counts as empty, so a value stringified from
        // null is treated as missing.
        if (text == null || text.length() == 0 || "".equals(text) || "null".equals(text)) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(Collection collection) {
        if (collection == null || collection.isEmpty()) {
            return true;
        }
        return false;
    }
}
