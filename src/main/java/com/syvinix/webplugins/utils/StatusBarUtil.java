/*
 * Status bar helpers for an Activity: colouring the bar, switching dark icons through the
 * light-status-bar system UI flag, and judging whether a colour is dark.
 */
package com.syvinix.webplugins.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon mode. Light mode means dark icons on a light bar.
 */
public class StatusBarUtil {

    /** Mode type returned by StatusBarLightMode: the platform flag (Android 6 and later). */
    public static final int TYPE_ANDROID_M = 3;

    /**
     * Colours the status bar and puts it in light mode.
     */
    public static void setStatusBarColorLightMode(Activity activity, int color) {
        Window window = activity.getWindow();
        // A translucent status bar ignores setStatusBarColor, and the colour takes effect only
        // while the window draws system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // The returned mode type is not kept.
        StatusBarLightMode(activity);
    }

    /**
     * Dark icons; returns the mode type that was set, 0 where none can be.
     */
    public static int StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        View decor = activity.getWindow().getDecorView();
        // OR keeps the other system UI flags; this flag does not exist below Android 6, hence the
        // early return of 0.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return TYPE_ANDROID_M;
    }

    /**
     * Light icons again, for the mode type StatusBarLightMode returned.
     */
    public static void StatusBarDarkMode(Activity activity, int type) {
        // Type 0, from an older device, does nothing.
        if (type == TYPE_ANDROID_M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Whether {red, green, blue} is dark enough to need light icons (perceived brightness below half).
     */
    public static boolean isDarkColor(int[] rgb) {
        // The weights sum to 1. Example: {255,0,0} gives 76.2, which is dark; {128,128,128} gives
        // 128, which is not dark because the test is strict.
        return rgb[0] * 0.299 + rgb[1] * 0.587 + rgb[2] * 0.114 < 128;
    }
}
