/*
 * Static log facade that forwards info and error messages to android.util.Log under the caller's
 * tag.
 */
package com.syvinix.utils;

import android.util.Log;

/**
 * The project's log calls, handed to android.util.Log.
 */
public class Logger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
