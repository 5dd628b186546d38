/*
 * Encodes to a single-line string fit for headers and JSON; malformed input makes decode throw
 * IllegalArgumentException.
 */
package com.syvinix.http.okgoclient.utils;

import android.util.Base64;

/**
 * Base64 without line breaks on the way out; decoding accepts them.
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
