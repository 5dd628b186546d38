// Stand-in for the Singsound SDK's log helper: writes to logcat.
package com.xs.utils;

import android.util.Log;

public class LocalLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String msg) {
        Log.w("LocalLog", msg);
    }
}
