// Stand-in for OkGo's OkLogger (not served): only the debug switch.
package com.lzy.okgo.utils;

public class OkLogger {
    private static boolean isLogEnable = true;

    public static void debug(boolean enable) {
        isLogEnable = enable;
    }

    public static boolean isDebug() {
        return isLogEnable;
    }
}
