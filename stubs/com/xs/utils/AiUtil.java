// Stand-in for the Singsound SDK's utility class: free storage and string MD5.
package com.xs.utils;

import android.os.Environment;
import android.os.StatFs;

public class AiUtil {
    /** Free megabytes on the external storage. */
    public static float megabytesAvailable() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / (1024f * 1024f);
    }

    public static String getMd5ByString(String text) {
        return MD5Utils.getStrMD5(text);
    }
}
