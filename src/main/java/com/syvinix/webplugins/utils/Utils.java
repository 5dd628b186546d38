/*
 * Static holder of the application context; getContext returns null until init has run, and init
 * keeps only the application context.
 */
package com.syvinix.webplugins.utils;

import android.content.Context;

/**
 * Holds the application context for the plugin's static helpers; set once by WebInitManager.
 */
public class Utils {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
