/*
 * Shows short toasts from any thread by posting to a main-looper Handler. Every show variant ends
 * in show(String, boolean).
 */
package com.web.old.fly.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.syvinix.utils.ContextUtils;

/**
 * Toast 工具, 任意线程可调用, 在主线程显示
 */
public class CToastUtils {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private CToastUtils() {
    }

    public static void show(String msg) {
        show(msg, false);
    }

    public static void show(int resId, boolean isCenter) {
        // The string resource is resolved on the calling thread, before anything is posted.
        show(ContextUtils.getContext().getString(resId), isCenter);
    }

    public static void showCustomerToast(String msg) {
        show(msg, true);
    }

    public static void show(final String msg, final boolean isCenter) {
        // A null or empty message shows nothing and posts nothing.
        if (CEmptyUtils.isEmpty(msg)) {
            return;
        }
        sHandler.post(() -> {
            Toast toast = Toast.makeText(ContextUtils.getContext(), msg, Toast.LENGTH_SHORT);
            if (isCenter) {
                // Centered toasts use zero offsets. Without isCenter, the system's default
                // position applies.
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        });
    }
}
