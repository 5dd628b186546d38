/*
 * Tracks whether the internet is actually reachable and turns failed-request responses into toast
 * messages. handleNetworkResult receives connectivity changes. On a connect it sets the shared
 * flag to true and drops the ping handler. On a disconnect it sets the flag to false and posts
 * mRunnable at most once per PING_INTERVAL. mRunnable pings once on a background thread and keeps
 * rescheduling itself while the ping fails, and isInternetConnected reads the flag it leaves
 * behind. mAppContext must be captured by handleNetworkResult before mRunnable runs, because the
 * runnable locks on it. The showFailureResult methods parse a JSON body, optionally unwrapping a
 * "data" field, skip codes listed in isNotDo and show errlog or error_msg.
 */
package com.web.old.fly.utils;

import android.content.Context;
import android.os.Handler;

import com.syvinix.http.okgoclient.network.NetworkChecker;
import com.syvinix.http.okgoclient.network.NetworkReceiver;
import com.web.old.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 网络请求的工具类
 */
public class NetWorkUtil {

    /**
     * Both failure-display methods always process a response carrying this code.
     */
    public static final int ERROR_CODE_WITHOUT = 3;

    /**
     * One of the codes isNotDo suppresses, compared as its decimal string.
     */
    private static final int ERROR_CODE_COURSE = 60006;
    /**
     * Both the "intend" and "intent" fields are checked, so a body carrying a suppressed code in
     * either one shows nothing.
     */
    private static final String KEY_INTEEND = "intend";
    private static final String KEY_INTENT = "intent";
    private static final String KEY_DATA = "data";
    private static final String KEY_ERRLOG = "errlog";
    private static final String KEY_ERROR_MSG = "error_msg";
    /**
     * 60,000 ms: the minimum gap between pings started by disconnect events, and the delay before
     * retrying after a failed ping.
     */
    private static final int PING_INTERVAL = 60 * 1000;
    /**
     * Starts at 0, so the first disconnect always pings.
     */
    private static long mLastPingTime;
    private static PingHandler mHandler;
    /**
     * Set by the ping thread while it runs; mRunnable starts no new ping while it is set.
     */
    private static volatile boolean mIsPinging;
    /**
     * Starts true, so callers see the internet as reachable until a disconnect has been reported.
     */
    private static volatile boolean mIsInternetAvailable=true;

    /**
     * Application context captured lazily; it is the monitor lock and the context handed to
     * checkNetWork inside mRunnable.
     */
    private static Context mAppContext;

    private NetWorkUtil() {
        throw new UnsupportedOperationException("NetWorkUtil cannot be initialized");
    }

    /**
     * The context argument is ignored; the answer comes only from the NetworkReceiver singleton's
     * isAvailable.
     */
    public static boolean checkNetWork(Context context) {
        return NetworkReceiver.getInstance().isAvailable();
    }

    public static void handleNetworkResult(Context context, boolean isConnected) {
        // Stored before any ping can be posted, because mRunnable synchronizes on mAppContext.
        if (mAppContext == null) {
            mAppContext = context.getApplicationContext();
        }
        if (isConnected) {
            mIsInternetAvailable = true;
            // Cancelling the queued retry and nulling the handler stops the ping loop: the ping
            // thread reschedules only while mHandler is non-null.
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
                mHandler = null;
            }
        } else {
            mIsInternetAvailable = false;
            // A handler whose weakly held context has been collected is replaced; new Handler()
            // binds to the calling thread's Looper.
            if (mHandler == null || !mHandler.isContextExist()) {
                mHandler = new PingHandler(context);
            }
            long curTime = System.currentTimeMillis();
            // Throttle example: a disconnect at t=0 pings, one at t=30,000 is skipped (30,000 <
            // 60,000), and one at t=60,000 pings again; retries do not update mLastPingTime.
            if (curTime - mLastPingTime >= PING_INTERVAL) {
                mLastPingTime = curTime;
                // Removing before posting keeps at most one copy of the runnable queued.
                mHandler.removeCallbacks(mRunnable);
                mHandler.post(mRunnable);
            }
        }
    }

    /**
     * Returns the last known result, which the ping thread or handleNetworkResult sets, not a
     * fresh check.
     */
    public static boolean isInternetConnected(Context context) {
        if (mAppContext == null) {
            mAppContext = context.getApplicationContext();
        }
        synchronized (mAppContext) {
            return mIsInternetAvailable;
        }
    }

    public static boolean isMobile(Context context) {
        return NetworkReceiver.getInstance().getNetworkChecker().isMobileConnected();
    }

    /**
     * Substring match on exception class names in the error text, e.g. "java.net.SocketException:
     * Connection reset" is true; a null errorStr throws NullPointerException.
     */
    public static boolean isNetworkError(String errorStr) {
        return errorStr.contains("SocketTimeoutException")
               || errorStr.contains("SocketException")
               || errorStr.contains("UnknownHostException");
    }

    /**
     * A wired connection counts as Wi-Fi; a null checker yields false.
     */
    public static boolean isWifi(Context context) {
        NetworkChecker checker = NetworkReceiver.getInstance().getNetworkChecker();
        return checker != null && (checker.isWifiConnected() || checker.isWiredConnected());
    }

    public static void showFailureResult(int code, String result) {
        showFailureResult(code, result, false);
    }

    /**
     * Logs the raw result and shows the server message without the code; a null context shows the
     * generic failure string and skips parsing.
     */
    public static void showFailureResultNOErrorCode(int code, Context context, String result, boolean isCenter) {
        CLogger.e("NetWorkActivity", "错误信息：------------->" + result);
        if (context == null) {
            CToastUtils.show(R.string.common_result_json_failure, isCenter);
            return;
        }
        String codeStr = String.valueOf(code);
        // Continues unless the code is in isNotDo's list, e.g. 40001 returns silently and 500
        // continues.
        if (code == ERROR_CODE_WITHOUT || (!isNotDo(codeStr))) {
            try {
                JSONObject json = new JSONObject(result);
                JSONObject newString = json;
                // When "data" is present, only its re-parsed contents are read and top-level
                // fields are ignored.
                if (json.has(KEY_DATA)) {
                    newString = new JSONObject(json.getString(KEY_DATA));
                }
                if (newString.has(KEY_ERRLOG)) {
                    CLogger.e("NetWorkActivity", "errlog=" + newString.getString(KEY_ERRLOG));
                }
                if (newString.has(KEY_ERROR_MSG)) {
                    CLogger.e("NetWorkActivity", "error_msg=" + newString.getString(KEY_ERROR_MSG));
                }
                // The body can silence a response whose HTTP code passed the filter.
                if (newString.has(KEY_INTENT)) {
                    if (isNotDo(newString.getString(KEY_INTENT))) {
                        return;
                    }
                }
                if (newString.has(KEY_INTEEND)) {
                    if (isNotDo(newString.getString(KEY_INTEEND))) {
                        return;
                    }
                }
                // errlog wins over error_msg; when neither is present nothing is shown.
                if (newString.has(KEY_ERRLOG)) {
                    CToastUtils.show(newString.getString(KEY_ERRLOG), isCenter);
                } else if (newString.has(KEY_ERROR_MSG)) {
                    CToastUtils.show(newString.getString(KEY_ERROR_MSG), isCenter);
                }
            } catch (Exception e) {
                if (!CEmptyUtils.isEmpty(result)) {
                    CToastUtils.show(result, isCenter);
                } else {
                    CToastUtils.show(R.string.common_result_json_failure, isCenter);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Exact string membership; null gives false because equals(null) is false.
     */
    private static boolean isNotDo(String intent) {
        if ("20000".equals(intent)) { return true; }
        if ("30000".equals(intent)) { return true; }
        if ("40000".equals(intent)) { return true; }
        if ("40001".equals(intent)) { return true; }
        if ("40002".equals(intent)) { return true; }
        if ("10006".equals(intent)) { return true; }
        if (String.valueOf(ERROR_CODE_COURSE).equals(intent)) { return true; }
        return false;
    }

    /**
     * Same flow, but the code is appended, e.g. errlog "timeout" with code 500 shows
     * "timeout(500)". An empty result falls back to common_net_error, and nothing is logged.
     */
    public static void showFailureResult(int code, String result, boolean isCenter) {
        if (code == ERROR_CODE_WITHOUT || (!isNotDo(String.valueOf(code)))) {
            try {
                JSONObject json = new JSONObject(result);
                JSONObject newString = json;
                if (json.has(KEY_DATA)) {
                    newString = new JSONObject(json.getString(KEY_DATA));
                }
                if (newString.has(KEY_INTENT)) {
                    if (isNotDo(newString.getString(KEY_INTENT))) {
                        return;
                    }
                }
                if (newString.has(KEY_INTEEND)) {
                    if (isNotDo(newString.getString(KEY_INTEEND))) {
                        return;
                    }
                }
                if (newString.has(KEY_ERRLOG)) {
                    CToastUtils.show(newString.getString(KEY_ERRLOG) + "(" + code + ")", isCenter);
                } else if (newString.has(KEY_ERROR_MSG)) {
                    CToastUtils.show(newString.getString(KEY_ERROR_MSG) + "(" + code + ")", isCenter);
                }
            } catch (Exception e) {
                if (!CEmptyUtils.isEmpty(result)) {
                    CToastUtils.show(result, isCenter);
                } else {
                    CToastUtils.show(R.string.common_net_error, isCenter);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * 用来实现分段检测ping
     */
    public static class PingHandler extends Handler {
        /**
         * The weak reference keeps the static handler from holding a Context alive, and
         * isContextExist lets handleNetworkResult replace a stale handler.
         */
        private final WeakReference<Context> mContext;

        public PingHandler(Context context) {
            mContext = new WeakReference<>(context);
        }

        public boolean isContextExist() {
            return mContext.get() != null;
        }
    }

    /**
     * Runs on the handler's thread and pings only when no ping is running, the link is available
     * and the handler's context is alive; the ping itself runs on a new thread because waitFor
     * blocks.
     */
    private static Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsPinging && checkNetWork(mAppContext) && mHandler.isContextExist()) {
                synchronized (mAppContext) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mIsPinging = true;
                            Runtime runtime = Runtime.getRuntime();
                            try {
                                // One-packet ping through the system binary; exit status 0 means a
                                // reply arrived, and any exception counts as unreachable.
                                Process ipProcess = runtime.exec("/system/bin/ping -c 1 api.service.example");
                                int exitValue = ipProcess.waitFor();
                                mIsInternetAvailable = exitValue == 0;
                            } catch (Exception e) {
                                mIsInternetAvailable = false;
                            }
                            // While unreachable, it reschedules itself every 60 s, until a ping
                            // succeeds or a reconnect clears mHandler.
                            if (!mIsInternetAvailable && mHandler != null) {
                                mHandler.postDelayed(mRunnable, PING_INTERVAL);
                            }
                            mIsPinging = false;
                        }
                    }).start();
                }
            }
        }
    };
}
