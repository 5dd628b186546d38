/*
 * Static forwarding of debug, info and warning messages to android.util.Log under the caller's
 * tag.
 */
package com.syvinix.webplugins.utils;

import android.util.Log;

/**
 * Log wrapper of the web plugin.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
