/*
 * Static holder of the application context; init stores getApplicationContext() so that no
 * activity is kept alive, and getContext returns null before init.
 */
package com.syvinix.utils;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * 全局 Application Context
 */
public class ContextUtils {

    @SuppressLint("StaticFieldLeak")
    private static Context sContext;

    private ContextUtils() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
