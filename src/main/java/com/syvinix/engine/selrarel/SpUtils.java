/*
 * Static helpers that read and write string and boolean values in one private SharedPreferences
 * file, including the AUTH_ONLINE and AUTH_CODE keys. A missing key reads as false or as the empty
 * string. Saves use apply, so the disk write is asynchronous while a read straight after sees the
 * new value.
 */
package com.syvinix.engine.selrarel;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    private static final String NAME = "selrarel";

    public static final String AUTH_ONLINE = "authOnline";
    public static final String AUTH_CODE = "authCode";

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
                .getString(key, "");
    }

    public static void save(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void save(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

}
