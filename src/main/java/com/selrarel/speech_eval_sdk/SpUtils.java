/*
 * Stores SDK strings and longs in one private SharedPreferences file named "hy-soe-sdk", keyed by
 * the constants here or by keys the caller builds.
 */
package com.selrarel.speech_eval_sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    public static final String KEY_TOKEN = "soe-token-";
    public static final String KEY_TOKEN_JSON = "soe-token-json-";
    public static final String KEY_ONLINE_AUTH = "online-auth-v2-";
    public static final String KEY_OFFLINE_START_TIME = "soe-offline-start-time";
    public static final String WAV_PATH = "wav-path";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences("hy-soe-sdk", Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, String val) {
        SharedPreferences sp = getSp(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, val);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later read sees the new value even before that write ends.
        edit.apply();
    }

    public static void save(Context context, String key, long val) {
        SharedPreferences sp = getSp(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(key, val);
        edit.apply();
    }

    public static String getString(Context context, String key) {
        // An absent key reads as an empty string here and as 0 in getLong, so callers cannot tell
        // a stored empty value or zero from no value at all.
        return getSp(context).getString(key, "");
    }

    public static long getLong(Context context, String key) {
        return getSp(context).getLong(key, 0);
    }
}
