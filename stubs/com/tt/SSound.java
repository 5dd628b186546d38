// Stand-in for the Singsound SDK's native core: only its log entry point, written to logcat.
package com.tt;

import com.xs.utils.LocalLog;

public class SSound {
    public static void ssound_log(long engine, String log) {
        LocalLog.w("SSound", "engine " + engine + ": " + log);
    }
}
