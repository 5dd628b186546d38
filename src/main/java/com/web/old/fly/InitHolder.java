/*
 * Holds process-wide state built once at startup: the application Context, a shared cached thread
 * pool, and readers for the login preferences, app version, device identifier and manifest
 * channel. init must run before any getter except getExecutors, because they all read mContext.
 * getHttpParams and getHttpHeaders build fresh maps from those readers on every call, so a token
 * saved after login appears in the next headers.
 */
package com.web.old.fly;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.syvinix.utils.ContextUtils;
import com.syvinix.webplugins.utils.DeviceInfoUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用启动时初始化的公共数据: 登录信息(loginInfo)、应用版本、设备标识和公共线程池
 */
public class InitHolder {

    @SuppressLint("StaticFieldLeak")
    private static InitHolder sInstance;

    /**
     * Set by init to the application Context, which lives as long as the process. It is null until
     * init runs.
     */
    private Context mContext;
    /**
     * Created with the instance and never shut down here. Threads are made on demand and reused.
     */
    private final ExecutorService mExecutors = Executors.newCachedThreadPool();

    private InitHolder() {
    }

    /**
     * Creates the single instance lazily. It is synchronized so that concurrent first calls still
     * produce only one instance.
     */
    public static synchronized InitHolder getInstance() {
        if (sInstance == null) {
            sInstance = new InitHolder();
        }
        return sInstance;
    }

    /**
     * 在 Application.onCreate 中调用, 之后 GlobalPath 等才能取到 Context
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        ContextUtils.init(mContext);
    }

    public Context getContext() {
        return mContext;
    }

    private SharedPreferences getLoginInfo() {
        return mContext.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
    }

    public String getUid() {
        // Reads the loginInfo preferences on every call and returns "-1" when no uid is stored.
        // getToken likewise falls back to an empty string.
        return getLoginInfo().getString("uid", "-1");
    }

    public String getToken() {
        return getLoginInfo().getString("token", "");
    }

    /**
     * 应用版本名, 如 1.0.0
     */
    public String getServerVersion() {
        return DeviceInfoUtils.getAppVersion(mContext);
    }

    /**
     * 应用版本号
     */
    public String getAppVersion() {
        return String.valueOf(DeviceInfoUtils.getVerCode(mContext));
    }

    /**
     * 设备唯一标识
     */
    public String getAppUnique() {
        return DeviceInfoUtils.getUniqueString(mContext);
    }

    /**
     * 产品渠道, 取自清单的 channel meta-data
     */
    public String getAppProduct() {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // Returns an empty string when there is no meta-data block, no channel key, or no such
            // package.
            return appInfo.metaData == null ? "" : appInfo.metaData.getString("channel", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * http请求公共参数
     */
    public Map<String, String> getHttpParams() {
        Map<String, String> params = new HashMap<>();
        params.put("app_version", getServerVersion());
        params.put("version_code", getAppVersion());
        return params;
    }

    /**
     * http请求公共协议头
     */
    public Map<String, String> getHttpHeaders() {
        // Rebuilt on every call, so callers may change the returned map. The author-token header
        // is empty before login.
        Map<String, String> headers = new HashMap<>();
        headers.put("app-version", getServerVersion());
        headers.put("author-token", getToken());
        headers.put("app-unique", getAppUnique());
        headers.put("product", getAppProduct());
        return headers;
    }

    public ExecutorService getExecutors() {
        return mExecutors;
    }
}
