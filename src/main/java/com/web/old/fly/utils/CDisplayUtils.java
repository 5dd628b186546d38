/*
 * Converts between dp, sp and pixels, and reads the screen size and status-bar height, all through
 * the application context from ContextUtils. The screen-size getters write each result into a
 * static field. The two real-size getters return that stored value when their reflective call
 * fails.
 */
package com.web.old.fly.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.syvinix.utils.ContextUtils;

import java.lang.reflect.Method;

/**
 * 方法: dp2px | sp2px<br>
 * px2dp | px2sp<br>
 * getDisplayDensity | getScreenWidth | getScreenHeight<br>
 * getWindowActualW | getWindowActualH | getStatusBarHeight<br>
 */
public class CDisplayUtils {

    /**
     * Hold the last values the getters computed. getWindowActualH and getWindowActualW return
     * their stored value again when reflection fails, which is 0 before any success.
     */
    private static int mScreenWitch;
    private static int mScreenHeight;
    private static int mScreenActualH;
    private static int mScreenActualW;

    /**
     * Throws even when reached by reflection, so the class is used only through its static
     * methods.
     */
    private CDisplayUtils() {
        throw new UnsupportedOperationException("CDisplayUtils cannot be initialized");
    }

    //---------------------------------  dp,px,sp  start ----------------------------------------------------------------

    /**
     * dp转换成px
     */
    public static int dp2px(float dipValue) {
        final float scale = ContextUtils.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input. At
        // density 2.75, 10 dp gives 27.5 + 0.5 = 28 px. Negative input truncates toward zero, so
        // -10 dp gives -27.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * px转换成dp
     */
    public static int px2dp(float pxValue) {
        final float scale = ContextUtils.getContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * sp转换成px
     */
    public static int sp2px(float spValue) {
        // scaledDensity includes the user's font-size setting, so sp results change with that
        // setting while dp results do not.
        final float fontScale = ContextUtils.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * px转换成sp
     */
    public static int px2sp(float pxValue) {
        final float fontScale = ContextUtils.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    //-------------------------  dp,px,sp  end ----------------------------------------------------------------
    //-------------------------  屏幕相关  start ----------------------------------------------------------------

    //屏幕密度
    public static float getDisplayDensity() {
        return ContextUtils.getContext().getResources().getDisplayMetrics().density;
    }

    //获取屏幕的宽度px
    public static int getScreenWidth() {
        // These metrics describe the display area given to the app, which can be smaller than the
        // full screen. getWindowActualW and getWindowActualH ask for the real size instead.
        mScreenWitch = ContextUtils.getContext().getResources().getDisplayMetrics().widthPixels;
        return mScreenWitch;
    }

    //获取屏幕的高度px
    public static int getScreenHeight() {
        mScreenHeight = ContextUtils.getContext().getResources().getDisplayMetrics().heightPixels;
        return mScreenHeight;
    }

    /**
     * 获取当前屏幕的真实高度
     */
    public static int getWindowActualH() {
        WindowManager windowManager = (WindowManager) ContextUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            // getRealMetrics is called through reflection. Any exception is swallowed, and the
            // method returns the previous mScreenActualH, which is 0 if no call has ever
            // succeeded.
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            mScreenActualH = displayMetrics.heightPixels;
        } catch (Exception e) {
        }
        return mScreenActualH;
    }

    /**
     * 获取当前屏幕的真实宽度
     */
    public static int getWindowActualW() {
        WindowManager windowManager = (WindowManager) ContextUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            mScreenActualW = displayMetrics.widthPixels;
        } catch (Exception e) {
        }
        return mScreenActualW;
    }

    //----------------------------  屏幕相关 end  ----------------------------------------------------------------

    /**
     * 获得状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        // Reads the status_bar_height dimension id from the platform's internal R$dimen class by
        // reflection, then resolves it to pixels for the given context. If reflection throws or
        // the size resolves to 0, the method returns 50 px instead, so -1 is never returned.
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
            return 50;
        }
        if (statusHeight == 0) {
            return 50;
        }
        return statusHeight;
    }

}
