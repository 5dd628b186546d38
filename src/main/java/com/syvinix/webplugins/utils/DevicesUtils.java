/*
 * Static device-information helpers that read Build fields, system settings, telephony data and
 * display metrics, mostly caching each result in a private static field on first use so later
 * calls return the stored value. A null field, or -1 for the API level, marks a value not yet
 * computed. Methods needing a Context either take one or fetch it from Utils.getContext(), which
 * must be ready before they run. Hidden display and property methods are reached by reflection,
 * and failures there are swallowed in favor of a default.
 */
package com.syvinix.webplugins.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.RequiresPermission;

import java.lang.reflect.Method;
import java.util.Arrays;

public class DevicesUtils {

    /**
     * Reference lists of widths and heights; 1200 and 2048 appear only as the separate constants
     * below, not in these arrays.
     */
    public static final int[] SCREEN_ARRAY_W = {480, 540, 720, 1080, 1440, 1536};
    public static final int[] SCREEN_ARRAY_H = {854, 960, 1184, 1280, 1776, 1812, 1920, 1950, 2560};
    public static final int SCREEN_W_480 = 480;
    public static final int SCREEN_W_540 = 540;
    public static final int SCREEN_W_720 = 720;
    public static final int SCREEN_W_1080 = 1080;
    public static final int SCREEN_W_1200 = 1200;
    public static final int SCREEN_W_1440 = 1440;
    public static final int SCREEN_W_1536 = 1536;
    public static final int SCREEN_H_854 = 854;
    public static final int SCREEN_H_960 = 960;
    public static final int SCREEN_H_1184 = 1184;
    public static final int SCREEN_H_1280 = 1280;
    public static final int SCREEN_H_1776 = 1776;
    public static final int SCREEN_H_1812 = 1812;
    public static final int SCREEN_H_1920 = 1920;
    public static final int SCREEN_H_1952 = 1950;
    public static final int SCREEN_H_2048 = 2048;
    public static final int SCREEN_H_2560 = 2560;
    /**
     * Lazily filled caches: null means not yet looked up, except mac, which getMacAddress checks
     * for emptiness instead.
     */
    private static String imei;
    private static String mac;
    private static String androidId;
    private static String systemVersion;
    /**
     * -1 means the API level has not been read yet.
     */
    private static int sdkIni = -1;
    private static String brand;
    private static String model;
    private static String deviceModel;
    private static String osVersion;
    private static String modelSupportAbi;
    private static String supportAbi;
    private static String manufacturer;

    /**
     * Throwing blocks instantiation even through reflection; every member is static.
     */
    private DevicesUtils() {
        throw new UnsupportedOperationException("CDevicesUtils cannot be initialized");
    }


    /**
     * 检查设备是否存在虚拟按键栏
     *
     * @param context Context
     * @return boolean
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {

        //先读取系统配置config_showNavigationBar，再用qemu.hw.mainkeys属性覆盖结果

        boolean hasNavigationBar = false;

        Resources rs = context.getResources();

        // getIdentifier returns 0 when the framework has no such bool resource, leaving the
        // default false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");

        if (id > 0) {

            hasNavigationBar = rs.getBoolean(id);
        }

        // Any reflection failure is ignored and the resource-based answer is returned.
        try {

            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");

            Method m = systemPropertiesClass.getMethod("get", String.class);

            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");

            // "1" forces false and "0" forces true; any other value, including "", keeps the
            // resource result.
            if ("1".equals(navBarOverride)) {

                hasNavigationBar = false;

            } else if ("0".equals(navBarOverride)) {

                hasNavigationBar = true;
            }

        } catch (Exception e) {

        }

        return hasNavigationBar;
    }

    /**
     * 获取屏幕分辨率
     *
     * @param context Context
     * @return int[]
     */
    public static int[] getAccurateScreenDpi(Context context) {
        // Stays {0, 0} if the reflective call fails.
        int[] screenSize = {0, 0};
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            // getRealMetrics reports the full physical display in pixels, including system bars,
            // so the result is width and height in pixels rather than a density.
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            screenSize[0] = dm.widthPixels;
            screenSize[1] = dm.heightPixels;

        } catch (Exception e) {

        }
        return screenSize;
    }

    /**
     * 获取安卓ID
     *
     * @return String
     */
    public static String getAndroidId() {
        // Cached after the first call; on any exception or empty value a fixed fallback string is
        // stored instead, so the result is never null or empty.
        if (androidId == null) {
            try {
                androidId = Settings.System.getString(Utils.getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                androidId = "11122345";
            }
            if (EmptyUtils.isEmpty(androidId)) {
                androidId = "11122345";
            }
        }
        return androidId;
    }

    /**
     * 返回底部虚拟按键栏高度
     *
     * @param context Context
     * @return int
     */
    public static int getBottomKeyboardHeight(Context context) {

        // Real display height minus the app's usable height: 2340 and 2214 give 126. If the
        // reflective call inside getAccurateScreenDpi fails, its height is 0 and the result is
        // negative, e.g. -2214.
        int allHeight = getAccurateScreenDpi(context)[1];

        DisplayMetrics dm = new DisplayMetrics();

        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().
                getMetrics(dm);

        int usefullHeight = dm.heightPixels;

        return allHeight - usefullHeight;
    }

    /**
     * 获取设备品牌
     *
     * @return String
     */
    public static String getDeviceBrand() {
        if (brand == null) {
            brand = Build.BRAND;
        }
        return brand;
    }

    /**
     * 获得设备型号
     *
     * @return String
     */
    public static String getDeviceModel() {
        // Unlike getSystemModel, which caches Build.MODEL as is, an empty model becomes "unKnow";
        // the two keep separate caches.
        if (deviceModel == null) {
            deviceModel = Build.MODEL;
            if (EmptyUtils.isEmpty(deviceModel)) {
                deviceModel = "unKnow";
            }
        }
        return deviceModel;
    }

    @SuppressLint("MissingPermission")
    public static String getImei() {
        // Any exception from the telephony lookup is swallowed, and a null or empty result becomes
        // "unknown"; that value is cached, so the lookup runs only once.
        if (imei == null) {
            try {
                TelephonyManager tm = (TelephonyManager) Utils.getContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            } catch (Exception ignored) {
            }
            if (EmptyUtils.isEmpty(imei)) {
                imei = "unknown";
            }
        }
        return imei;
    }

    /**
     * 获取Mac地址
     *
     * @return String
     */
    @RequiresPermission(allOf = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE})
    public static String getMacAddress() {
        // Throwable is caught so even errors from MacUtils are absorbed; the "unKnow" fallback
        // makes the field non-empty, so the lookup runs only once.
        if (EmptyUtils.isEmpty(mac)) {
            try {
                mac = MacUtils.getMacAddress(Utils.getContext());
            } catch (Throwable ignored) {
            }
            if (EmptyUtils.isEmpty(mac)) {
                mac = "unKnow";
            }
        }
        return mac;
    }

    /**
     * 获取设备厂商
     *
     * @return String
     */
    public static String getManufacturer() {
        if (manufacturer == null) {
            // Lowercased once and cached, so callers can compare against lowercase manufacturer
            // names.
            manufacturer = Build.MANUFACTURER.toLowerCase();
            if (EmptyUtils.isEmpty(manufacturer)) {
                manufacturer = "";
            }
        }
        return manufacturer;
    }

    /**
     * 获取设备支持的ABI.
     *
     * @return String
     */
    public static String getModelSupportAbi() {
        if (modelSupportAbi == null) {
            // Built from the cached brand and getSystemModel plus Arrays.toString of the ABI list,
            // for example "brand_model_[arm64-v8a, armeabi-v7a]"; before Lollipop only the two
            // legacy ABI fields are listed.
            String modelInfo = getDeviceBrand() + "_" + getSystemModel() + "_";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                modelSupportAbi = modelInfo + Arrays.toString(Build.SUPPORTED_ABIS);
            } else {
                modelSupportAbi = modelInfo + Arrays.toString(new String[]{
                        Build.CPU_ABI, Build.CPU_ABI2});
            }
        }
        return modelSupportAbi;
    }

    /**
     * 获取获取操作系统版本
     *
     * @return String
     */
    public static String getOsVersion() {
        if (osVersion == null) {
            // getOsVersion and getSystemVersion read the same Build.VERSION.RELEASE into separate
            // caches.
            osVersion = Build.VERSION.RELEASE;
        }
        return osVersion;
    }

    /**
     * 获取设备支持的ABI.
     *
     * @return String
     */
    public static String getSupportAbi() {
        if (supportAbi == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Same ABI text as getModelSupportAbi without the brand and model prefix, cached
                // separately.
                supportAbi = Arrays.toString(Build.SUPPORTED_ABIS);
            } else {
                supportAbi = Arrays.toString(new String[]{Build.CPU_ABI, Build.CPU_ABI2});
            }
        }
        return supportAbi;
    }

    /**
     * 获取系统api
     *
     * @return int
     */
    public static int getSystemApi() {
        if (sdkIni == -1) {
            sdkIni = Build.VERSION.SDK_INT;
        }
        return sdkIni;
    }

    /**
     * 获得设备型号
     *
     * @return String
     */
    public static String getSystemModel() {
        if (model == null) {
            model = Build.MODEL;
        }
        return model;
    }

    /**
     * 获取获取操作系统版本
     *
     * @return String
     */
    public static String getSystemVersion() {
        if (systemVersion == null) {
            systemVersion = Build.VERSION.RELEASE;
        }
        return systemVersion;
    }

    /**
     * Real display height from the reflective getRealMetrics minus Display.getHeight, which
     * excludes system decorations: 2340 and 2214 give 126. Unlike getBottomKeyboardHeight, any
     * failure returns 0 rather than a negative value.
     */
    public static int getVirtualBarHeight(Context context) {

        WindowManager windowManager = (WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        int realHeight;

        try {

            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, realDisplayMetrics);
            realHeight = realDisplayMetrics.heightPixels;
            int displayHeight = windowManager.getDefaultDisplay().getHeight();
            int virtualBarHeight = realHeight - displayHeight;
            return virtualBarHeight;
        } catch (Exception e) {

        }

        return 0;

    }


    /**
     * 是否是Pad
     *
     * @return boolean
     */
    public static boolean isPad() {
        // Masks screenLayout down to its size bits and accepts LARGE or XLARGE; SMALL, NORMAL or
        // undefined sizes return false.
        return (Utils.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 是否是平板
     *
     * @return boolean
     */
    public static boolean isTablet() {
        // Same test as isPad; both need Utils.getContext() to be available.
        return (Utils.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
