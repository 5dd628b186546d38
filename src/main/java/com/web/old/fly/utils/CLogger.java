package com.web.old.fly.utils;

import android.os.Looper;
import android.util.Log;

/**
 * 日志工具，输出时附带线程信息
 */
public class CLogger {
    /**
     * Logging is on by default; setLogLevel(false) silences every level at once.
     */
    private static boolean logEnabled = true;

    private CLogger() {
        throw new UnsupportedOperationException("CLogger cannot be initialized");
    }

    /**
     * Send a verbose {@code msg}
     *
     * @param tag
     * @param msg
     */
    public static void v(String tag, String msg) {
        if (logEnabled) {
            Log.v(tag, isMainThread() + msg);
        }
    }

    /**
     * Send a info {@code msg}
     *
     * @param tag
     * @param msg
     */
    public static void i(String tag, String msg) {
        if (logEnabled) {
            Log.i(tag, isMainThread() + msg);
        }
    }

    /**
     * Send a debug {@code msg}
     *
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, isMainThread() + msg);
        }
    }

    /**
     * Send a warn {@code msg}
     *
     * @param tag
     * @param msg
     */
    public static void w(String tag, String msg) {
        if (logEnabled) {
            Log.w(tag, isMainThread() + msg);
        }
    }

    /**
     * Send a error {@code msg}
     *
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg) {
        if (logEnabled) {
            Log.e(tag, isMainThread() + msg);
        }
    }

    /**
     * 设置日志输出等级 true表示能读取日志
     */
    public static void setLogLevel(boolean b) {
        logEnabled = b;
    }

    /**
     * Despite the name, returns a prefix naming main or worker thread plus the thread, put before
     * every message.
     */
    public static String isMainThread() {
        boolean isMainThread = false;
        String log = "CLog主线程-";
        String thread = "thread:" + Thread.currentThread() + "_";
        if (Looper.getMainLooper() == Looper.myLooper()) {
            isMainThread = true;
        }
        if (!isMainThread) {
            log = "CLog子线程-";
        }
        return log += thread;
    }
}
