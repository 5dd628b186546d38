/*
 * Wraps the X5 WebView behind EkwWebViewBase. The constructors apply fixed settings,
 * addJsInterface exposes one shared EkwJsInterface to page script, and setWebViewListener installs
 * inner clients that forward page events to the listener. Native-to-page messages are javascript:
 * URLs calling bridgeClass.toJsEvent, and after each page finishes its body HTML goes back through
 * showSource. shouldInterceptRequest can answer requests from a local folder (after setLocalData)
 * or through a LAN host (after setLanInfo). Most load and send calls do nothing off the main
 * thread.
 */
package com.syvinix.webplugins.jsbridge.x5;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.syvinix.webplugins.jsbridge.EkwJsBridge;
import com.syvinix.webplugins.jsbridge.EkwWebViewBase;
import com.syvinix.webplugins.jsbridge.EkwWebViewListener;
import com.syvinix.webplugins.utils.EkwCallBack;
import com.syvinix.webplugins.utils.LANHelper;
import com.syvinix.webplugins.utils.LogUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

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

public class EkwX5WebView extends WebView implements EkwWebViewBase {

	private final static String TAG = "EkwX5WebView";
	private final static String X5_CACHE_PATH = "/app_webview";
	private Context mCtx;
	private EkwWebViewListener mListener;
	private WebSettings mSetting;
	/**
	 * Name last passed to addJsInterface; onPageFinished uses it to reach showSource from script,
	 * and an empty name turns that step off.
	 */
	private String mJsName;
	/**
	 * One object for the view's lifetime; each addJsInterface call registers it under the given
	 * name and replaces its handler.
	 */
	private EkwJsInterface mInterface = new EkwJsInterface();
	/**
	 * Text matched anywhere in a request URL to decide local serving; paired with mLocalResPath,
	 * which setLocalData keeps free of a trailing '/'.
	 */
	private String mLocalDomain;
	private String mLocalResPath;
	/**
	 * lanIp and resParams are set only by setLanInfo and passed to LANHelper when requests are
	 * rewritten.
	 */
	private String lanIp;
	private Map<String, String> resParams;

	/**
	 * When false, every SSL error cancels the load; when true, the X5 base class decides. Starts
	 * as true.
	 */
	private boolean enableHttps = true;

	public EkwX5WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initial(context);
	}

	public EkwX5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initial(context);
	}

	public EkwX5WebView(Context context) {
		super(context);
		initial(context);
	}

	private void initial(Context context) {
		mCtx = context;
		mSetting = this.getSettings();
		mSetting.setJavaScriptEnabled(true); // js
		mSetting.setUseWideViewPort(true); // setUseWideViewPort方法设置webview推荐使用的窗口，使html界面自适应屏幕。
		mSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		mSetting.setDatabaseEnabled(true); // H5的一些特性,html5的缓存，这个是非常重要的
		mSetting.setAppCacheEnabled(true);
		mSetting.setDomStorageEnabled(true); // DOM Storage
		mSetting.setSavePassword(false); // 不要缓存密码
		mSetting.setTextZoom(100);
		mSetting.setUseWideViewPort(true);
		mSetting.setLoadWithOverviewMode(true);
		// File access is off, so local resources reach the page only through
		// shouldInterceptRequest.
		mSetting.setAllowFileAccess(false);
		mSetting.setAllowFileAccessFromFileURLs(false);
		mSetting.setAllowUniversalAccessFromFileURLs(false);
		// Both stores sit beside the cache directory: a cache dir of /data/data/app/cache gives
		// /data/data/app/app_webview.
		mSetting.setDatabasePath(mCtx.getCacheDir().getParent() + X5_CACHE_PATH);
		mSetting.setAppCachePath(mCtx.getCacheDir().getParent() + X5_CACHE_PATH);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//允许http和https混合内容
			mSetting.setMixedContentMode(0);
		}
	}

	@Override
	public void addJsInterface(String name, EkwJsBridge.EkwLocalEventHandle client) {
		super.addJavascriptInterface(mInterface, name);
		this.mJsName = name;
		// The handler is set after registration; script calls that arrive while it is still null
		// are ignored by EkwJsInterface.
		mInterface.setWebViewClient(client);
	}

	@Override
	public boolean back() {
		// Returns true when history was consumed, so a caller can run its own back handling on
		// false.
		if (canGoBack()) {
			goBack();
			return true;
		}
		return false;
	}

	@Override
	public boolean canGoBack() {
		return super.canGoBack();
	}

	@Override
	public void clearData() {
		// Only stops a load in progress; history and caches stay as they are.
		this.stopLoading();
	}


	@Override
	public View getWebView() {
		return this;
	}

	@Override
	public String getUserAgent() {
		return mSetting.getUserAgentString();
	}

	public WebSettings getWebSettings() {
		return mSetting;
	}

	@Override
	public void loadData(String data) {
		//只在主线程执行，其他线程的调用直接忽略
		if (Looper.myLooper() == Looper.getMainLooper()) {
			this.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		}
	}

	@Override
	public void loadURL(String url) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			this.loadUrl(url);
			// onLoadStart fires after the load is issued and only when a listener is set. It is
			// skipped for javascript: calls and for URLs of one character or fewer, so bridge
			// messages never count as page loads.
			if (null != url && !url.startsWith("javascript") && url.length() > 1 && null != mListener) {
				mListener.onLoadStart(this, url);
			}
		}
	}


	@Override
	public void onDestroy() {
		super.destroy();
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
	public void reload() {
		super.reload();
		// Reads getUrl after the reload is issued and applies the same filter as loadURL; unlike
		// the load methods, this one has no main-thread check.
		String url = getUrl();
		if (null != url && !url.startsWith("javascript") && url.length() > 1 && null != mListener) {
			mListener.onLoadStart(this, url);
		}
	}

	@Override
	public void send(String eventType, String data) {
		if (TextUtils.isEmpty(eventType)) {
			return;
		}
		// data is probed as a JSON object. If it parses, it is embedded unquoted as an object
		// literal: send("a", "{\"k\":1}") gives javascript:bridgeClass.toJsEvent('a',{"k":1});
		// otherwise it is quoted, so "hi" gives toJsEvent('a','hi').
		boolean jsonType = false;
		try {
			new JSONObject(data);
			jsonType = true;
		} catch (JSONException e) {
			// 不是JSON对象，按字符串传递
		}
		String format = "javascript:bridgeClass.toJsEvent('%s','%s');";
		if (jsonType) {
			format = "javascript:bridgeClass.toJsEvent('%s',%s);";
		}
		// Every single quote in data, JSON or not, becomes &#39; so it cannot close a quoted
		// argument; eventType is inserted unchanged.
		String escaden = data.replaceAll("'", "&#39;");
		String str = String.format(format, eventType, escaden);
		//只在主线程执行，其他线程的调用直接忽略
		if (Looper.myLooper() == Looper.getMainLooper()) {
			this.loadUrl(str);
		}
	}

	@Override
	public void sendWindow(String jsConfig) {
		if (TextUtils.isEmpty(jsConfig)) {
			return;
		}
		//只在主线程执行，其他线程的调用直接忽略
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// jsConfig is loaded verbatim with no extra headers, so it must already be a complete
			// URL, such as a javascript: string.
			this.loadUrl(jsConfig, null);
		}
	}

	@Override
	public void setHttps(boolean enableHttps) {
		this.enableHttps = enableHttps;
	}


	@Override
	public void setVisibility(int visible) {
		super.setVisibility(visible);
	}

	@Override
	public void setWebViewListener(EkwWebViewListener webViewListener) {
		// Each call replaces both clients with new ones bound to this listener; mListener also
		// drives the onLoadStart reports.
		setBackgroundColor(Color.parseColor("#ffffff"));
		setWebViewClient(new EkwInnerClient(webViewListener));
		setWebChromeClient(new EkwInnerChromeClient(webViewListener));
		mListener = webViewListener;
	}

	@Override
	public void stopLoad() {
		super.stopLoading();
	}

	@Override
	public void loadURL(String url, Map<String, String> additionalHttpHeaders) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			this.loadUrl(url, additionalHttpHeaders);
			if (null != url && !url.startsWith("javascript") && url.length() > 1 && null != mListener) {
				mListener.onLoadStart(this, url);
			}
		}
	}

	@Override
	public void send(final String eventType, final String data, final EkwCallBack callBack) {
		// callBack receives eventType as soon as send returns, even when send dropped the message
		// because eventType was empty or the call was off the main thread.
		send(eventType, data);
		if (null != callBack) {
			callBack.callBack(eventType);
		}
	}

	@Override
	public void send(String eventType) {
		if (TextUtils.isEmpty(eventType)) {
			return;
		}
		//只在主线程执行，其他线程的调用直接忽略
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// Passes only the type, so the data argument is undefined in script.
			this.loadUrl(String.format("javascript:bridgeClass.toJsEvent('%s');", eventType), null);
		}
	}


	@Override
	public void setLocalData(String localPath, String localResPath) {
		// Exactly one trailing '/' is stripped because request sub-paths begin with '/':
		// "/sdcard/res/" plus "/a/b.png" gives "/sdcard/res/a/b.png". A null or empty value for
		// either path turns local serving off.
		if (null != localResPath && localResPath.endsWith("/")) {
			localResPath = localResPath.substring(0, localResPath.length() - 1);
		}
		mLocalDomain = localPath;
		mLocalResPath = localResPath;
	}

	@Override
	public void setLanInfo(String lanIp, Map<String, String> params) {
		this.lanIp = lanIp;
		resParams = params;
	}

	public class EkwInnerChromeClient extends WebChromeClient {

		private EkwWebViewListener mLs;

		public EkwInnerChromeClient(EkwWebViewListener listener) {
			this.mLs = listener;
		}


		@Override
		public boolean onJsAlert(WebView webView, String url, String message, final JsResult jsResult) {
			// The dialog cannot be cancelled and its only button confirms jsResult, so the page's
			// alert call can finish; returning true stops the default dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(mCtx).setTitle("alert").setMessage(message).setPositiveButton("ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					jsResult.confirm();
				}
			});
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView webView, int progress) {
			if (this.mLs != null) {
				this.mLs.onProgressChanged(webView, progress);
			}

		}

		@Override
		public void onReceivedTitle(WebView webView, String title) {
			super.onReceivedTitle(webView, title);
			if (this.mLs != null) {
				this.mLs.onReceiveTitle(webView, title);
			}
		}

		/**
		 * These three fields are set by onShowCustomView and read by onHideCustomView to undo the
		 * view swap.
		 */
		private IX5WebChromeClient.CustomViewCallback mCallback;
		private View mVideoView;
		private View mNormalView;

		// 进入全屏的时候
		@Override
		public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
			super.onShowCustomView(view, customViewCallback);
			LogUtils.d(TAG, "onShowCustomView--->> view=" + view + " CustomViewCallback=" + customViewCallback);
			View webView = EkwX5WebView.this;

			// The web view is taken out of its parent and the fullscreen view is appended to that
			// parent; a web view with no parent makes this throw.
			ViewGroup parent = (ViewGroup) webView.getParent();
			parent.removeView(webView);
			parent.addView(view);
			mVideoView = view;
			mNormalView = webView;
			mCallback = customViewCallback;
		}

		//退出全屏的时候
		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			LogUtils.d(TAG, "--->>onHideCustomView");
			// The callback is notified first and then cleared, so a second hide does not notify it
			// again. The fullscreen view is then removed and the web view appended back.
			if (null != mCallback) {
				mCallback.onCustomViewHidden();
				mCallback = null;
			}
			if (null != mVideoView) {
				ViewGroup parent = (ViewGroup) mVideoView.getParent();
				parent.removeView(mVideoView);
				parent.addView(mNormalView);
			}
		}

	}

	public class EkwInnerClient extends WebViewClient {

		private EkwWebViewListener mLs;

		public EkwInnerClient(EkwWebViewListener listener) {
			this.mLs = listener;
		}

		/**
		 * Canonical paths resolve '..' and links before the comparison, and the trailing separator
		 * stops /res2/x from counting as inside /res. With base /res, the file /res/../etc/x
		 * becomes /etc/x and is rejected.
		 */
		private boolean isInsideFolder(File base, File file) throws IOException {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.equals(basePath) || filePath.startsWith(prefix);
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Every URL, whatever its scheme, is loaded in this same view and reported as handled,
			// so navigation never leaves it.
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (null != mLs) {
				mLs.onPageFinished(view, url);
				// The body HTML goes to EkwJsInterface.showSource only when both a listener and a
				// name are set. Because it goes through loadURL, it runs only on the main thread
				// and does not trigger onLoadStart.
				if (!TextUtils.isEmpty(EkwX5WebView.this.mJsName)) {
					EkwX5WebView.this.loadURL(String.format("javascript:window.%s.showSource(document.getElementsByTagName('body')[0].innerHTML);", EkwX5WebView.this.mJsName));
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (null != mLs) {
				mLs.onPageStarted(view, url);
			}
		}


		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			super.onReceivedError(webView, errorCode, description, failingUrl);
			if (null != mLs) {
				mLs.onReceivedError(webView, errorCode, description, failingUrl);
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
		public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {

			/**
			 * 支持本地基础的资源资源
			 * 访问 http://domain/a/b/c.png
			 * 判断 domain===mLocalDomain 并且 本地 /a/b/c.png文件存在的情况 直接访问本地文件
			 */
			if (!TextUtils.isEmpty(mLocalDomain) && !TextUtils.isEmpty(mLocalResPath)) {
				LogUtils.d(TAG, "shouldInterceptRequest: realUrl--->>" + url);
				try {
					if (url.contains(mLocalDomain)) {
						String subPath = url.substring(url.indexOf(mLocalDomain) + mLocalDomain.length(),
								url.contains("?") ? url.indexOf("?") : url.length());
						LogUtils.d(TAG, "shouldInterceptRequest: subPath--->>" + subPath);
						String localPath = mLocalResPath + subPath;
						LogUtils.d(TAG, "shouldInterceptRequest: localPath--->>" + localPath);
						File rfile = new File(localPath);
						// The file is served, with an empty MIME type, only if it exists and its
						// canonical path stays under mLocalResPath.
						if (rfile.exists() && isInsideFolder(new File(mLocalResPath), rfile)) {
							LogUtils.d(TAG, "shouldInterceptRequest: replace success--->>" + localPath);
							return new WebResourceResponse("", "utf-8", new FileInputStream(rfile));
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				// Reached on any miss or caught error; the request then continues to the LAN step.
				LogUtils.d(TAG, "shouldInterceptRequest: local replace failed--->>" + url);
			}
			/**
			 * 支持局域网
			 */
			if (LANHelper.checkIpValid(lanIp)) {
				try {
					String realUrl = LANHelper.getLanUrl(url, lanIp, resParams);
					URL baseUrl = new URL(realUrl);
					HttpURLConnection connection = (HttpURLConnection) baseUrl.openConnection();
					// The LAN copy is fetched synchronously with a 5000 ms connect timeout. A
					// status other than 200, or an I/O error, falls through to the default
					// handling.
					connection.setConnectTimeout(5000);
					connection.setRequestMethod("GET");
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream inputStream = connection.getInputStream();
						String mimeType = connection.getContentType();
						// The MIME type is the raw Content-Type header while the encoding is
						// always given as utf-8; the open stream is handed to the engine to read.
						return new WebResourceResponse(mimeType, "utf-8", inputStream);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.i(TAG, "shouldInterceptRequest: lan intercept failed===>" + url);
			}

			return super.shouldInterceptRequest(webView, url);
		}
	}

}
