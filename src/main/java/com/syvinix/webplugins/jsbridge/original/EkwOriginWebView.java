/*
 * Wraps the platform WebView behind EkwWebViewBase so a host can load pages, push events into page
 * script and receive page callbacks. The constructors configure the settings, and
 * setWebViewListener then installs the inner WebViewClient and WebChromeClient, which forward
 * events to the listener. Outbound events are built as javascript: URLs calling
 * bridgeClass.toJsEvent and are dispatched only when called on the main thread. Requests are
 * served from a local resource directory when setLocalData has supplied one, else from a LAN host
 * set by setLanInfo, else normally; the inner clients read these fields from the outer view.
 */
package com.syvinix.webplugins.jsbridge.original;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.syvinix.webplugins.jsbridge.EkwJsBridge;
import com.syvinix.webplugins.jsbridge.EkwWebViewBase;
import com.syvinix.webplugins.jsbridge.EkwWebViewListener;
import com.syvinix.webplugins.jsbridge.x5.EkwJsInterface;
import com.syvinix.webplugins.utils.EkwCallBack;
import com.syvinix.webplugins.utils.LANHelper;
import com.syvinix.webplugins.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统WebView
 */
public class EkwOriginWebView extends WebView implements EkwWebViewBase {
    private static final String TAG = "EkwOriginWebView";

    private static final String Web_CACHE_PATH = "/origin_webview";
    private Context mCtx;
    private WebSettings mSetting;
    private EkwWebViewListener mListener;
    private EkwJsInterface mInterface;
    /**
     * mLocalDomain and mLocalResPath, both set by setLocalData, must be non-empty before
     * shouldInterceptRequest tries local files.
     */
    private String mLocalDomain;
    private String mLocalResPath;
    /**
     * When set, onPageFinished calls showSource on the object registered under this name, passing
     * the page body.
     */
    private String mJsName;
    /**
     * When false, onReceivedSslError cancels the handler itself instead of using the base
     * handling.
     */
    private boolean enableHttps = true;
    /**
     * lanIp and resParams are read on every intercepted request, so a setLanInfo call affects the
     * next request.
     */
    private String lanIp;
    private Map<String, String> resParams;

    public EkwOriginWebView(@NonNull Context context) {
        super(context);
        // Each constructor creates the one interface object before initial runs, so addJsInterface
        // always registers this same instance.
        mInterface = new EkwJsInterface();
        initial(context);

    }

    public EkwOriginWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mInterface = new EkwJsInterface();
        initial(context);

    }

    public EkwOriginWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInterface = new EkwJsInterface();
        initial(context);

    }

    private void initial(Context context) {
        this.mCtx = context;
        mSetting = this.getSettings();
        //开启js
        mSetting.setJavaScriptEnabled(true);
        mSetting.setUseWideViewPort(true);

        mSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置localstorage
        mSetting.setDatabaseEnabled(true);
        //设置appCache可用
        mSetting.setAppCacheEnabled(true);
        mSetting.setDomStorageEnabled(true);

        mSetting.setSavePassword(false);
        //固定字体大小
        mSetting.setTextZoom(100);
        mSetting.setUseWideViewPort(true);
        mSetting.setLoadWithOverviewMode(true);
        //安全问题在此
        mSetting.setAllowFileAccess(false);
        mSetting.setAllowFileAccessFromFileURLs(false);
        mSetting.setAllowUniversalAccessFromFileURLs(false);

        //存储路径
        mSetting.setDatabasePath(mCtx.getCacheDir().getParent() + Web_CACHE_PATH);
        mSetting.setAppCachePath(mCtx.getCacheDir().getParent() + Web_CACHE_PATH);

        // Mixed content mode can only be set from Lollipop on; older versions keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public void setWebViewListener(EkwWebViewListener webViewListener) {

        setBackgroundColor(Color.parseColor("#ffffff"));
        // Builds a new client pair holding this listener on every call. mListener is stored too,
        // so loadURL and reload can report onLoadStart; they skip that while no listener is set.
        EkwInnerClient mClient = new EkwInnerClient(webViewListener);
        setWebViewClient(mClient);
        EkwInnerChromeClient mChromeClient = new EkwInnerChromeClient(webViewListener);
        setWebChromeClient(mChromeClient);
        mListener = webViewListener;
    }

    @Override
    public boolean canGoBack() {
        return super.canGoBack();
    }

    @Override
    public boolean back() {
        boolean canGoBack = this.canGoBack();
        if (canGoBack) {
            super.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void stopLoad() {
        super.stopLoading();
    }

    @Override
    public void clearData() {
        // Only stops the current load; no cache, history or storage is cleared.
        this.stopLoading();
    }

    @Override
    public void loadURL(String url) {

        // Calls from any other thread are dropped without loading or notifying. onLoadStart fires
        // only for navigations: javascript: URLs and strings of one character or less are skipped.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.loadUrl(url);
            if (url != null && !url.startsWith("javascript") && url.length() > 1) {
                if (mListener != null) {
                    mListener.onLoadStart(this, url);
                }
            }
        }

    }

    @Override
    public void loadURL(String url, Map<String, String> map) {

        // Same main-thread and onLoadStart rules as loadURL(String), with the map passed as extra
        // request headers.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.loadUrl(url, map);
            if (url != null && !url.startsWith("javascript") && url.length() > 1) {
                if (mListener != null) {
                    mListener.onLoadStart(this, url);
                }
            }
        }

    }

    @Override
    public void loadData(String html) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Loads the HTML as UTF-8 with null base and history URLs, on the main thread only,
            // and without onLoadStart.
            super.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }

    }

    @Override
    public void send(String key, String json, EkwCallBack function) {

        // The callback receives the key whenever it is non-null, even if send returned early or
        // ran off the main thread.
        this.send(key, json);
        if (function != null) {
            function.callBack(key);
        }
    }

    @Override
    public void send(String key, String json) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // A JSON object is inlined as a literal and anything else is quoted. For key k, {"a":1}
        // gives toJsEvent('k',{"a":1}), while hi gives toJsEvent('k','hi').
        boolean isJsonStr = isJson(json);
        String format = isJsonStr ? "javascript:bridgeClass.toJsEvent('%s',%s);" : "javascript:bridgeClass.toJsEvent('%s','%s');";
        // Single quotes become &#39; in both forms, including quotes inside JSON string values, so
        // a quote cannot end a quoted argument. json must be non-null because replaceAll is called
        // on it.
        String param = json.replaceAll("'", "&#39;");

        if (Looper.myLooper() == Looper.getMainLooper()) {

            String call = String.format(format, key, param);
            super.loadUrl(call);
        }

    }

    // 能解析为JSONObject的字符串视为json
    private boolean isJson(String json) {
        // Only a top-level object counts; an array such as [1,2] fails the parse and is sent as a
        // quoted string.
        try {
            new JSONObject(json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public void send(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {

            String call = String.format("javascript:bridgeClass.toJsEvent('%s');", key);
            super.loadUrl(call, null);
        }

    }

    @Override
    public void sendWindow(String call) {
        if (TextUtils.isEmpty(call)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The caller supplies the whole URL; nothing is escaped or checked beyond emptiness.
            super.loadUrl(call, null);
        }

    }

    @Override
    public String getUserAgent() {
        return mSetting.getUserAgentString();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void reload() {
        super.reload();

        // The URL is read after reloading and reported under the same filter as loadURL, but this
        // method has no main-thread check.
        String url = this.getUrl();
        if (url != null && !url.startsWith("javascript") && url.length() > 1) {
            if (mListener != null) {
                mListener.onLoadStart(this, url);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.destroy();
    }

    @Override
    public void addJsInterface(String jsName, EkwJsBridge.EkwLocalEventHandle jsEvent) {
        // Every call registers the same mInterface under jsName and routes its events to jsEvent;
        // mJsName keeps only the latest name for onPageFinished.
        super.addJavascriptInterface(mInterface, jsName);
        this.mJsName = jsName;
        mInterface.setWebViewClient(jsEvent);
    }

    @Override
    public View getWebView() {
        return this;
    }

    @Override
    public void setLocalData(String domain, String resPath) {
        // One trailing slash is dropped because the subpath taken after the domain starts with
        // one. For example, /data/res/ plus /js/a.js gives /data/res/js/a.js.
        if (resPath != null && resPath.endsWith("/")) {
            resPath = resPath.substring(0, resPath.length() - 1);
        }
        this.mLocalDomain = domain;
        this.mLocalResPath = resPath;
    }

    @Override
    public void setHttps(boolean enable) {
        enableHttps = enable;
    }

    private static boolean isInsideDir(File baseDir, File file) {
        try {
            // Canonical paths resolve .. segments and symlinks before comparing. The added
            // separator keeps /res from matching /res2/x, and any IOException counts as outside.
            String basePath = baseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void setLanInfo(String ip, Map<String, String> root) {
        lanIp = ip;
        resParams = root;
    }

    public class EkwInnerClient extends WebViewClient {
        private EkwWebViewListener mLs;

        public EkwInnerClient(EkwWebViewListener l) {
            mLs = l;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same view; returning true stops the WebView's own
            // handling of it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            if (mLs != null) {

                mLs.onPageFinished(view, url);

                // Runs only when a listener is set. loadURL applies the main-thread rule and skips
                // onLoadStart for this javascript: URL.
                if (!TextUtils.isEmpty(mJsName)) {
                    String js = String.format("javascript:window.%s.showSource(document.getElementsByTagName('body')[0].innerHTML);", mJsName);
                    loadURL(js);
                }
            }


        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mLs != null) {
                mLs.onPageStarted(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (mLs != null) {
                mLs.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            if (!enableHttps) {
                // 证书无效时取消加载
                sslErrorHandler.cancel();
            } else {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
            // Tries local files first, then the LAN host, then normal loading; each stage falls
            // through to the next on a miss.
            if (!TextUtils.isEmpty(mLocalDomain) && !TextUtils.isEmpty(mLocalResPath)) {
                LogUtils.d(TAG, "shouldInterceptRequest: realUrl--->>" + s);
                String subPath;
                String localPath;

                try {
                    if (s.contains(mLocalDomain)) {
                        subPath = s.substring(s.indexOf(mLocalDomain) + mLocalDomain.length(), s.contains("?") ? s.indexOf("?") : s.length());
                        LogUtils.d(TAG, "shouldInterceptRequest: subPath--->>" + subPath);
                        localPath = mLocalResPath + subPath;
                        LogUtils.d(TAG, "shouldInterceptRequest: localPath--->>" + localPath);
                        File file = new File(localPath);
                        // The containment check rejects paths that resolve outside the resource
                        // root. A matching file is served with an empty MIME type and UTF-8.
                        if (isInsideDir(new File(mLocalResPath), file) && file.exists()) {
                            LogUtils.d(TAG, "shouldInterceptRequest: replace success--->>" + localPath);
                            return new WebResourceResponse("", "utf-8", new FileInputStream(file));
                        }
                    }
                } catch (FileNotFoundException e) {
                    // Reached if the file disappears between exists and opening; the request falls
                    // through to the LAN stage.
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                LogUtils.d(TAG, "shouldInterceptRequest: local replace failed--->>" + s);
            }
            // This stage runs only when LANHelper accepts lanIp. The URL is rewritten and fetched
            // with GET and a 5000 ms connect timeout.
            if (LANHelper.checkIpValid(lanIp)) {
                try {
                    String lanUrl = LANHelper.getLanUrl(s, lanIp, resParams);
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(lanUrl).openConnection();
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setRequestMethod("GET");
                    // Only a 200 response reaches the WebView, with the server's content type. Any
                    // other code or an I/O error falls through to the log line and default
                    // loading.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = urlConnection.getInputStream();
                        String type = urlConnection.getContentType();
                        return new WebResourceResponse(type, "utf-8", inputStream);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "shouldInterceptRequest: lan intercept failed===>" + s);
            }

            return super.shouldInterceptRequest(webView, s);
        }
    }

    public class EkwInnerChromeClient extends WebChromeClient {
        private EkwWebViewListener mLs;
        /**
         * mNormalView keeps this WebView while the custom view replaces it, mVideoView the shown
         * view, and mCallback the callback to release on hide.
         */
        private View mNormalView;
        private View mVideoView;
        private CustomViewCallback mCallback;

        public EkwInnerChromeClient(EkwWebViewListener ls) {
            mLs = ls;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Progress goes only to the listener; the base method is not called.
            if (mLs != null) {
                mLs.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mLs != null) {
                mLs.onReceiveTitle(view, title);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            LogUtils.d(TAG, "onShowCustomView--->> view=" + view + " CustomViewCallback=" + callback);
            // Assumes the WebView's parent is a ViewGroup. The WebView is detached and the custom
            // view takes its place in that parent.
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(EkwOriginWebView.this);
            parent.addView(view);
            mVideoView = view;
            mNormalView = EkwOriginWebView.this;
            mCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            LogUtils.d(TAG, "--->>onHideCustomView");
            if (mCallback != null) {
                // The callback is notified once and then cleared, so a later hide does not notify
                // it again.
                mCallback.onCustomViewHidden();
                mCallback = null;
            }
            if (mVideoView != null) {
                ViewGroup parent = (ViewGroup) mVideoView.getParent();
                parent.removeView(mVideoView);
                // addView appends, so the WebView comes back as the parent's last child rather
                // than at its former index.
                parent.addView(mNormalView);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Shows the message in a dialog whose single ok button confirms the result. Returning
            // true tells the WebView the alert has been handled.
            AlertDialog.Builder arterDialog = new AlertDialog.Builder(mCtx)
                    .setTitle("alert")
                    .setMessage(message)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            // Non-cancelable is set on the builder, so the dialog that show builds can only be
            // closed with ok; the result of create is discarded.
            arterDialog.setCancelable(false).create();
            arterDialog.show();
            return true;
        }
    }
}
