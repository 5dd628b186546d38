/*
 * Reads and writes two string settings, a uid and a usable IP value, in one preferences table
 * through the shared SharedPrefsStore. getInstance lazily creates a single instance, and the
 * getters return an empty string when nothing is stored.
 */
package store.prefs;

import android.content.Context;

public class SdkSettings {
    private static final String PREFS_TABLE = "singsound_sdk";
    private static final String PREFS_NAME = "singsound_sdk_ps";
    private static final String UID = "uid";
    private static final String USABLE_IP = "usable_ip";

    public static SdkSettings instance;
    public SharedPrefsStore store;

    public SdkSettings(Context context) {
        if (store == null) {
            // SharedPrefsStore is itself a singleton, so only the first call anywhere decides its
            // context and name.
            store = SharedPrefsStore.getInstance(context.getApplicationContext(), PREFS_NAME);
        }
    }

    public static SdkSettings getInstance(Context context) {
        if (instance == null) {
            instance = new SdkSettings(context);
        }
        return instance;
    }

    /****************    set && get       ******************/
    public void setUid(String uid) {
        this.store.put(PREFS_TABLE, UID, uid);
    }

    public String getUid() {
        return (String) this.store.get(PREFS_TABLE, UID, "");
    }

    public void setUsableIp(String userInfoJson) {
        this.store.put(PREFS_TABLE, USABLE_IP, userInfoJson);
    }

    public String getUsableIp() {
        return (String) this.store.get(PREFS_TABLE, USABLE_IP, "");
    }

    public void clearUsableIp() {
        // Writes an empty string instead of removing the key, which getUsableIp reports the same
        // way as an unset value.
        this.store.put(PREFS_TABLE, USABLE_IP, "");
    }
}
