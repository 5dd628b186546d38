/*
 * Prepares the web engine once at startup. initX5Web first calls Utils.init. It then gives each
 * non-main process its own WebView data directory, optionally registers the fast class-loader
 * settings, and finally starts the X5 environment with callbacks that only log. The data-directory
 * step must run before any WebView is created, because Android accepts the suffix only before the
 * first WebView is made. The settings from openOptimization must reach QbSdk before
 * initX5Environment so that they apply when the core loads. Failures in the process lookup and the
 * directory setup are swallowed, and the defaults then stay in place.
 */
package com.syvinix.webplugins;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.syvinix.webplugins.utils.Utils;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.util.HashMap;

public class WebInitManager {

    private static final String TAG = "WebInitManager";

    /**
     * 获取当前进程的进程名
     *
     * @param context 上下文
     * @return 进程名
     */
    private static String getProcessName(Context context) {
        Context applicationContext = context;

        if (applicationContext == null) {
            return null;
        }
        try {
            ActivityManager myManager = (ActivityManager) applicationContext.getSystemService(
                    Context.ACTIVITY_SERVICE);

            // Scans the running processes for the one whose pid equals this process's pid and
            // returns its name. If nothing matches or the lookup throws, it falls through to null.
            for (ActivityManager.RunningAppProcessInfo processInfo : myManager.getRunningAppProcesses()) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        } catch (Exception ignored) {

        }

        return null;
    }

    /**
     * 在创建第一个WebView前调用该函数。推荐在 Application#onCreate 中调用。
     * <p>
     * 主要作用是通过设置 suffix，避免所有 WebView 共享 cache 目录。
     */
    public static void initWebViewDataDirectory(Context context) {
        try {
            // WebView.setDataDirectorySuffix exists only from API 28 (P), so older systems skip
            // this step entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = getProcessName(context);
                String packageName = context.getPackageName();

                // The main process is named after the package and keeps the default directory. Any
                // other process, for example "com.app:remote", uses its own name as the suffix, so
                // its WebViews do not share the main process's data directory.
                if (!packageName.equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Exception ignore) {

        }
    }

    public static void initX5Environment(Context context) {
        // Allows the X5 core to be downloaded over mobile data, not only over Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.setCoreMinVersion(
                45912);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.w(TAG, "===>onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean b) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.w(TAG, "onViewInitFinished===>" + b);
            }
        };

        // Core download and install progress is only logged; no code waits on these callbacks.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                Log.w(TAG, "onDownloadFinish===>" + i);
            }

            @Override
            public void onDownloadProgress(int i) {
                Log.w(TAG, "onDownloadProgress===>" + i);
            }

            @Override
            public void onInstallFinish(int i) {
                Log.w(TAG, "onInstallFinish===>" + i);
            }
        });
        // The outcome of core and view initialization is reported later through cb rather than
        // returned here.
        QbSdk.initX5Environment(context, cb);
    }

    /**
     * 初始化x5（在application中调用）
     *
     * @param context             传入的是application下的上下文
     * @param openOptimization    是否开启优化tbs，tbs速度优先加载是不安全的需要你自己去取舍
     */
    public static void initX5Web(Context context, boolean openOptimization) {
        Utils.init(context);
        initWebViewDataDirectory(context);
        // This must run before initX5Environment below, or the core would start loading without
        // these settings.
        if (openOptimization) {
            WebInitManager.openOptimization();
        }
        initX5Environment(context);
    }

    /**
     * 开启优化加载,
     */
    public static void openOptimization() {
        // Both flags are put into one map because initTbsSettings receives the whole settings set
        // in a single call.
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
    }
}
