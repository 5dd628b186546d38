/*
 * Hosts an H5 page in an EkwWebViewBase and drives its native shell: a title bar, a loading
 * animation, a retry view and a load timeout. onCreate reads the launching Intent's extras (an
 * openView JSON plus flags), then calls setContentXML, initViews, initEvents, setupData and
 * loadContent in that order; subclasses can override these steps and the empty on* hooks.
 * loadContent builds mMainUrl, attaches an EkwJsBridge named jscomm and loads the page. Bridge
 * events come back through customizedLocalEvent, which opens new pages, finishes, shows load
 * failures, forwards cache requests and recolors the status bar. The static openView turns an
 * openView JSON into an Intent for a named native class or the default web activity, and the
 * lifecycle methods tell the page about goback, show and hide through send calls.
 */
package com.syvinix.webplugins;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvinix.dataparser.json.CommonJsonBuilder;
import com.syvinix.webplugins.data.EkwColorData;
import com.syvinix.webplugins.data.EkwH5CacheReqData;
import com.syvinix.webplugins.data.EkwH5OpenViewData;
import com.syvinix.webplugins.jsbridge.EkwJsBridge;
import com.syvinix.webplugins.jsbridge.EkwJsBridgeListener;
import com.syvinix.webplugins.jsbridge.EkwSimpleWebViewListener;
import com.syvinix.webplugins.jsbridge.EkwWebViewBase;
import com.syvinix.webplugins.utils.EkCacheManager;
import com.syvinix.webplugins.utils.LogUtils;
import com.syvinix.webplugins.utils.NetworkUtils;
import com.syvinix.webplugins.utils.StatusBarUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;

/**
 * EkwWebBaseAct 使用内置JS Bridge 的 Native 页面Activity，实现了H5界面展示的基本控制，包括标题栏、加载动画等
 **/

public class EkwWebBaseAct extends AppCompatActivity implements EkwJsBridgeListener {

	private static final String TAG="EkwWebBaseAct";
	
	 /**
	  * Set by initViews from R.id.common_wv; loadContent returns early when it is null, and most
	  * handlers check it before use.
	  */
	 public EkwWebViewBase mWebView;
	public View mTitleBarView;
	public View mLoadingView;
	public View mAgainLoadingView;
	public TextView mAgainLoadTv;
	public ImageView mLoadIv;
	public TextView mTitleTv;
	public ImageView mBackIv;
	public TextView mRightTv;

	/**
	 * Parsed in onCreate from the KEY_OPENVIEW_DATA extra; null when the extra is missing or does
	 * not parse, and then loadContent falls back to the KEY_URL extra.
	 */
	public EkwH5OpenViewData mInputData;
	/**
	 * True when the H5 page draws its own title bar; in that mode the native title bar is shown
	 * only while the main URL loads. onCreate forces it false when mInputData.localTitleBar is
	 * set.
	 */
	public boolean mAllH5Layout;
    /**
     * Static, so it is shared by every instance; when set, getDefaultWebActClass loads this class
     * by name as the web activity that openView targets.
     */
    public static String mBaseClassName;
	public String mMainUrl;
	 /**
	  * Read from KEY_OUTSIDE_URL; when true loadContent uses the URL exactly as given and
	  * generateUrlWithLocalData appends nothing.
	  */
	 public boolean isOutsideUrl;// 是否加载外部的URl
	        /**
			 * 标记home键后，点击icon回到主界面时，是否需要调用js触发jsPageShow事件
			 */
	public boolean mIsHomeBack = false;
	
	 // 原生处理后退事件, 还是JS处理后退事件。
	 public boolean mIsAppDo=true;
	// 页面加载超时时间
	public static int LOADING_TIME_OUT = 30 * 1000;
	// 内部跳转页面时是否自动finish
	public  boolean mFinishSelf;
	
	/**
	 * Set by jsOpenView just before startActivity and consumed by onStart, which only then sends
	 * gobackCB and handles needRefresh; onStart always resets it to false.
	 */
	public boolean mHasOpenNewActivity;
	
	/**
	 * Tracks whether mLoadingTimer is posted, so startLoadTimer never stacks two timeouts and
	 * cancelLoadTimer only removes a pending one.
	 */
	public boolean mLoadingTimerStart = false;
	/**
	 * Cleared by onReceivedError and set again by onPageStarted; while false, onPageFinished
	 * leaves the retry view visible and the back key finishes the activity instead of sending
	 * goback to the page.
	 */
	public boolean mPageStatus = true;
	
	//管理js和native交互
	public EkwJsBridge mBridge;
	/**
	 * Only read in this class; when null, loadContent skips the https and local-data setup and
	 * generateUrlWithLocalData adds no uid, token or httpParams.
	 */
	public EkwJsBridge.CommonData mJsCommonData;
	
	// 页面加载重用handler
	public Handler mLoadingHandler = new Handler();

	//获取默认的Web页面Activity类
	private static Class<?> getDefaultWebActClass(){
		Class<?> defaultWebActClazz=EkwWebBaseAct.class;
		// The default is this class; it is replaced only if Class.forName finds mBaseClassName, so
		// an unknown name keeps openView working.
		if (mBaseClassName != null){
			try {
				Class<?> clazz = Class.forName(mBaseClassName);
				defaultWebActClazz = clazz;
			} catch (ClassNotFoundException e) {
				// 指定类不存在, 还是原来的方案
				defaultWebActClazz=EkwWebBaseAct.class;
			}
		}

	      return defaultWebActClazz;
	}
	// 删除一个文件或目录
	private static void deleteDirRecursion(File dir) {
		// A file is first renamed to its own path with the current millis appended and then the
		// renamed file is deleted, e.g. /a/b.txt becomes /a/b.txt12345 before removal.
		if(dir.isFile()) {
			File to = new File(dir.getAbsolutePath() + System.currentTimeMillis());
			dir.renameTo(to);
			to.delete();
		}
		else if(dir.isDirectory()){
			File[] listFiles = dir.listFiles();
			// An empty or unreadable listing deletes the directory at once; otherwise every child
			// is removed first, since File.delete only removes an empty directory.
			if (listFiles == null || listFiles.length == 0) {
				dir.delete();
			}else {
				for (File file : listFiles) {

					deleteDirRecursion(file);
				}
				dir.delete();
			}
		}
	}
     /**
	   * 从h5中传递来的 openViewjson中获取  能否跳转的 页面类名
	 * @param jsOpenViewJson
	 * @return
	 */
	public static String getOpenViewClassName(String jsOpenViewJson) {

		// className_android takes precedence over className; the value is trimmed, and the result
		// is null when intentData is null or has neither key.
		EkwH5OpenViewData inputDate = CommonJsonBuilder.toObject(jsOpenViewJson, EkwH5OpenViewData.class);
		String className = null;
		if (inputDate.intentData != null) {

			if (inputDate.intentData.containsKey("className_android")) {
				className = inputDate.intentData.get("className_android").trim();
			} else if (inputDate.intentData.containsKey("className")) {
				className = inputDate.intentData.get("className").trim();
			}
		}
		return className;
	}

	/**
	 * 获取H5页面跳转的原生页面路由
	 * @param jsOpenViewJson
	 * @return
	 */
	public static String getOpenViewJumpName(String jsOpenViewJson){
		// Returns the trimmed jump value, or null when intentData or the jump key is absent.
		EkwH5OpenViewData inputDate = CommonJsonBuilder.toObject(jsOpenViewJson, EkwH5OpenViewData.class);
		if (inputDate.intentData != null){
			Map<String,String> intentData = inputDate.intentData;
			if (intentData.containsKey("jump")){
				return inputDate.intentData.get("jump").trim();
			}
		}
		return null;
	}

	/**
	 * 启动一个新的Web页面, 是否需要在业务层决定class
	 * @param jsOpenViewJson //协议
	 * @param context
	 * @return
	 */
	public static Intent openView(String jsOpenViewJson, Context context, Boolean setgoback) {


		EkwH5OpenViewData inputDate = CommonJsonBuilder.toObject(jsOpenViewJson, EkwH5OpenViewData.class);
        // A JSON that does not parse yields a null Intent, so callers start nothing.
        if(inputDate == null){
			Log.e(TAG,"openView: --->>json解析异常");
			return null;
		}

		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets the Intent be started with a Context that is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Class<?> webActClass = getDefaultWebActClass();

		// intent 跳去没有wbview 原生插件页面
		if (inputDate.intentData != null && (inputDate.intentData.containsKey("className_android")
				|| inputDate.intentData.containsKey("className"))) {

			// This starting value is always replaced, because one of the two keys is known to be
			// present; className_android wins when both exist.
			String className = EkwWebBaseAct.class.getName();
			if (inputDate.intentData.containsKey("className_android")) {
				className = inputDate.intentData.get("className_android").trim();
			} else if (inputDate.intentData.containsKey("className")) {
				className = inputDate.intentData.get("className").trim();
			}
			try {
				Class<?> clazz = Class.forName(className);
				intent.setClass(context, clazz);
			} catch (ClassNotFoundException e) {
				intent.setClass(context, webActClass);
			}
			// A map of size 1 holds only the class-name key, so there is nothing else to copy into
			// the extras.
			if (inputDate.intentData.size() > 1) {
				Iterator<Map.Entry<String, String>> i = inputDate.intentData.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry<String, String> entry = i.next();
					// Keys and values are trimmed; a literal true or false becomes a boolean extra
					// and anything else stays a String, e.g.
					// {"className":"x.Y","debug":"true","id":"7"} yields debug=true as boolean and
					// id="7" as String.
					String key = entry.getKey().trim();
					String value = entry.getValue().trim();
					// contains drops both className and className_android, and any other key that
					// includes that text.
					if (key.contains("className"))
						continue;
					if (key.equals("jump")){//页面跳转路由,不用传递数据
						continue;
					}
					{
						if (value.equals("false") || value.equals("true")) {
							boolean inValue = Boolean.parseBoolean(value);
							intent.putExtra(key, inValue);
						}else {
							intent.putExtra(key, value);
						}
					}
				}
			}
			// url含有http时附加web页面参数
			if (inputDate.url != null && inputDate.url.contains("http")) {
				intent.putExtra(KEY_OPENVIEW_DATA, jsOpenViewJson);
				// KEY_JS_TYPE is the inverse of localTitleBar, and an explicit setgoback overrides
				// localTitleBar for KEY_JS_GOBACK. KEY_FINISH_SELF is set unless retain is true,
				// so the new page finishes itself once it later opens another page.
				intent.putExtra(KEY_JS_TYPE, !inputDate.localTitleBar);
				boolean isJsBack = setgoback != null ? setgoback : inputDate.localTitleBar;
				intent.putExtra(KEY_JS_GOBACK, isJsBack);
				intent.putExtra(KEY_FINISH_SELF, !inputDate.retain);
				intent.putExtra(KEY_JS_NEED_REFRESH, inputDate.needRefresh);
				intent.putExtra(KEY_REFRESH_CALLBACK, inputDate.refreshCallBack);
			}

		} else if (inputDate.url != null) {
			// Without class keys, a null url gives no Intent and an http url targets the default
			// web activity with the same extras as the branch above.
			if(inputDate.url.contains("http")) {
				intent.setClass(context, webActClass);
				intent.putExtra(KEY_OPENVIEW_DATA, jsOpenViewJson);
				intent.putExtra(KEY_JS_TYPE, !inputDate.localTitleBar);
				boolean isJsBack = setgoback != null ? setgoback : inputDate.localTitleBar;
				intent.putExtra(KEY_JS_GOBACK, isJsBack);
				intent.putExtra(KEY_FINISH_SELF, !inputDate.retain);
				intent.putExtra(KEY_JS_NEED_REFRESH, inputDate.needRefresh);
				intent.putExtra(KEY_REFRESH_CALLBACK, inputDate.refreshCallBack);
			}
		} else
			intent = null;
		return intent;
	}
	
	private static boolean isUrlsEqual(String url1, String url2) {
		// Nulls match only each other; otherwise a case-insensitive match returns at once, and
		// failing that both are UTF-8 decoded and compared again, so "a%20b" equals "A b".
		if (url1 == null && url2 == null) {
			return true;
		} else if (url1 == null && url2 != null) {
			return false;
		} else if (url2 == null && url1 != null) {
			return false;
		} else if (url1.equalsIgnoreCase(url2)) {
			return true;
		}
		
		String tmpUrl1 = url1;
		String tmpUrl2 = url2;
		try {
			tmpUrl1 = URLDecoder.decode(url1, "UTF-8");
			tmpUrl2 = URLDecoder.decode(url2, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalArgumentException e) {
			// URLDecoder在处理某些URL的时候，会抛出此异常；直接认为两段URL相等
			return true;
		}
		
		if (isStringEqual(tmpUrl1, tmpUrl2)) {
			return true;
		} else {
			return false;
		}
	}
	
	private static boolean isStringEqual(String str1, String str2) {
		// Null-aware counterpart of equalsIgnoreCase: two nulls match, one null never does.
		if (str1 == null && str2 == null) {
			return true;
		} else if (str1 == null && str2 != null) {
			return false;
		} else if (str2 == null && str1 != null) {
			return false;
		}
		
		if (str1.equalsIgnoreCase(str2)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Extra keys that openView writes and that onCreate, loadContent and onStart read back in the
	 * launched activity.
	 */
	public static final String KEY_OPENVIEW_DATA="openViewJson";
	public static final String KEY_JS_TYPE = "newJsType";
	public static final String KEY_JS_GOBACK = "newJsGobackKey";
	public static final String KEY_FINISH_SELF="openViewFinish";
	public static final String KEY_JS_NEED_REFRESH="needRefresh";
	public static final String KEY_REFRESH_CALLBACK="refreshCallback";
	/**
	 * openView never writes these two; loadContent reads KEY_URL only when no openView JSON was
	 * supplied.
	 */
	public static final String KEY_OUTSIDE_URL="outsideUrl";
	public static final String KEY_URL="url";

	
	
	
	/**启动一个新的Web页面
	 * @param inputData 网页的输入参数
	 * */
	public void jsOpenView(String inputData) {
		jsOpenView(inputData, null);
	}

	/**启动一个新的Web页面
	 * @param inputData 网页的输入参数
	 * @param setgoback 新页面是否由原生处理后退, 为null时按localTitleBar决定
	 * */
	public void jsOpenView(String inputData, Boolean setgoback) {

		// Parsed here only to report bad JSON through the bridge and to read callBack; openView
		// parses the same string and returns null for it, so afterOpenView never runs with a null
		// inputData1.
		EkwH5OpenViewData inputData1 =CommonJsonBuilder.toObject(inputData,EkwH5OpenViewData.class);
		if (inputData1 == null) {
			if(mBridge!=null){
				mBridge.sendIllegalEvent("openView",inputData, "illegal json");
			}
		}
		Intent openViewIntent=openView(inputData,this,setgoback);
		if(openViewIntent!=null){
			// Set before startActivity so that onStart, when this page shows again, knows a child
			// page was opened from it.
			mHasOpenNewActivity = true;
			startActivity(openViewIntent);
			afterOpenView(inputData1.callBack);
		}
	}
	
	public void afterOpenView(final String callBack){
		// The timeout is stopped because this page is being left; the page's callBack is sent 500
		// ms later through mLoadingHandler, and the activity finishes when its opener passed
		// KEY_FINISH_SELF.
		cancelLoadTimer();
		if (!TextUtils.isEmpty(callBack) && callBack.length() > 0
				) {
			mLoadingHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mWebView != null) {
						mWebView.send(callBack,"");
					}
				}
			}, 500);
		}
		if (mFinishSelf) {
			finish();
		}
	}
	
	public void onLoadFailed(final String text) {
		// runOnUiThread lets the bridge call this from any thread; the text becomes the retry
		// view's message.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mAgainLoadTv != null) {
					mAgainLoadTv.setText(text);
				}
				if (mAgainLoadingView != null) {
					mAgainLoadingView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	 // 是否根据不同的布局处理  显示或者隐藏titlebar
	 @SuppressWarnings({ "deprecation", "ResourceAsColor" })
		public void initLocalTitleLayout() {
			// Only with the native title bar: the WebView's top margin becomes the title bar's
			// measured height so the page starts below it, and the cast requires the WebView's
			// parent to be a FrameLayout.
			if (!mAllH5Layout) {// 使用本地标题栏时，设置标题栏等信息

				View wvLayout = findViewById(R.id.common_wv);
				if (wvLayout != null) {// WebView下移到标题栏下方
					FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) wvLayout
							.getLayoutParams();
					param.setMargins(0, getTitleBarHeight(mTitleBarView), 0, 0);
					wvLayout.setLayoutParams(param);
				}

				setLocalTitle();
			}
		}

	 public void startLoadTimer() {
			// A pending timeout is removed before a new one is posted LOADING_TIME_OUT (30 000 ms)
			// later, so each load start resets the 30 s window.
			if (mLoadingTimerStart) {
				cancelLoadTimer();
			}
			mLoadingHandler.postDelayed(mLoadingTimer, LOADING_TIME_OUT);
			mLoadingTimerStart = true;
		}
	
	//页面加载总超时机制
	public Runnable mLoadingTimer = new Runnable() {

		@Override
		public void run() {
			// On timeout the load is stopped and an empty URL is loaded to clear the page, then a
			// toast and the retry view are shown; onPageFinished, onReceivedError and
			// afterOpenView cancel it before this runs.
			mWebView.stopLoad();
			mWebView.loadURL("");
			mLoadingTimerStart = false;
			Toast.makeText(getApplicationContext(), "网络信号不好",
					Toast.LENGTH_SHORT).show();
			if (mAgainLoadingView != null) {
				mAgainLoadingView.setVisibility(View.VISIBLE);
				
			}
		}
		
	};

	public void cancelLoadTimer() {
		// Removes the timeout only when the flag says it is pending, and clears the flag so
		// startLoadTimer can post again.
		if (mLoadingTimerStart) {
			mLoadingHandler.removeCallbacks(mLoadingTimer);
			mLoadingTimerStart = false;
		}
	}

	/**
	 * 重新加载页面
	 */
	public void againLoadView() {
		// Called by the retry view after it has stopped the current load; subclasses can override
		// it to reload differently.
		mWebView.reload();
	}
	
	 // 拼接通用地址和参数
	public String generateUrlWithLocalData(String mainUrl,
			Map<String, String> inputData) {
		// A null URL returns null. A URL with '?' gets '&' unless it already ends with one;
		// otherwise '?' is added, and one trailing separator is trimmed at the end.
		if (mainUrl == null) {
			return null;
		}
		StringBuilder mainUrlSb = new StringBuilder(mainUrl);
		if (mainUrl.contains("?")) {
			if (mainUrl.charAt(mainUrl.length() - 1) != '&') {
				mainUrlSb.append('&');
			}
		} else {
			mainUrlSb.append('?');
		}

		if (inputData != null && inputData.size() > 0) {
			for (Entry<String, String> ety : inputData.entrySet()) {
				try {
					String key = ety.getKey();
					String value = ety.getValue() == null ? ""
							: URLEncoder.encode(ety.getValue(), "UTF-8");
					if (key != null && !mainUrl.contains(key + "=" )) {
						mainUrlSb.append(String.format("%s=%s", ety.getKey(), value));
						mainUrlSb.append("&");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		if (mJsCommonData != null) {
			// A non-empty uid is appended under both uid and author_id, each unless mainUrl
			// already has it; token follows under the same rule.
			if (mJsCommonData.uid != null && mJsCommonData.uid.length() > 0
					
					) {
				if (!mainUrl.contains("uid=" )) {
					mainUrlSb.append("uid=");
					mainUrlSb.append(mJsCommonData.uid);
					mainUrlSb.append("&");
				}

				if ( !mainUrl.contains("author_id=" )) {
					mainUrlSb.append("author_id=");
					mainUrlSb.append(mJsCommonData.uid);
					mainUrlSb.append("&");
				}
			}

			if (!mainUrl.contains("token=" ) && mJsCommonData.token != null && mJsCommonData.token.length() > 0
					
					) {
				mainUrlSb.append("token=");
				mainUrlSb.append(mJsCommonData.token);
				mainUrlSb.append("&");
			}

			// httpParams are appended unencoded, skipping keys already in mainUrl and empty
			// values; all presence checks test the original mainUrl, not the growing builder.
			if (mJsCommonData.httpParams != null) {
				Iterator<Entry<String, String>> it = mJsCommonData.httpParams
						.entrySet().iterator();
				while (it.hasNext()) {
					Entry<String, String> entry = it.next();
					String key = entry.getKey() + "=";
					String value = entry.getValue();
					if (mainUrl.contains(key)) {
						continue;
					}
					if (value == null || value.length() <= 0) {
						continue;
					}
					mainUrlSb.append(key);
					mainUrlSb.append(entry.getValue());
					mainUrlSb.append("&");
				}
			}
		}

		String newUrl = mainUrlSb.toString();
		if (newUrl.length() > 0) {
			char lastChar = newUrl.charAt(newUrl.length() - 1);
			if (lastChar == '?' || lastChar == '&') {
				newUrl = newUrl.substring(0, newUrl.length() - 1);
			}
		}

		return newUrl;
	}

	//根据view获取当前title高度
	public int getTitleBarHeight(View tittle) {
		int	titleHeight=0;
		try {
			View view =tittle;
			// UNSPECIFIED specs measure the view before layout has run; any exception, including a
			// null view, leaves the height 0 and the WebView unshifted.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			titleHeight=view.getMeasuredHeight();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return titleHeight;
	}

	
	public void setJsInterface(final String name) {

		// The bridge shares mLoadingHandler and this WebView under the given JS name;
		// mJsCommonData is handed to the bridge through its static setCommData, and this activity
		// becomes the listener that receives customizedLocalEvent.
		mBridge=new EkwJsBridge(this,mLoadingHandler,mWebView,name);

		 EkwJsBridge.setCommData(mJsCommonData);

		 mBridge.setListener(this);
	}

	@Override
	public boolean customizedLocalEvent(final String event, final String param) throws JSONException {
		// Returns true when the event is handled here and false for unknown events; openView and
		// setNaviBar touch the UI, so they are posted with runOnUiThread.
		switch (event) {
			case "openView":
				//打开下一级页面
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						jsOpenView(param);
					}
				});
				return true;

			case "goback":
				finish();
				return true;
			case "html_failure":
				onLoadFailed(param);
				return true;
			case "getLocalCache": {
				EkwH5CacheReqData.GetDataReq reqData = CommonJsonBuilder.toObject(param,EkwH5CacheReqData.GetDataReq.class);
				// Bad JSON or a missing callBack is reported to the page through sendIllegalEvent
				// and still counts as handled; the message says which check failed.
				if (reqData == null || reqData.callBack == null ) {
					if (mBridge!=null){
						String msg = reqData == null ? "illegal json" : String.format("illegal parameter %s","callBack");
						mBridge.sendIllegalEvent(event,param,msg);
					}
					return true;
				}
				// The result reaches cacheCallback, which sends it to the page function named by
				// reqData.callBack.
				EkCacheManager.getInstance(this).getData(reqData.type, reqData.key,reqData.callBack,cacheCallback);
				break;
			}
			case "setLocalCache": {
				EkwH5CacheReqData reqData = CommonJsonBuilder.toObject(param,EkwH5CacheReqData.class);
				if (reqData == null) {
					if (mBridge!=null){
						mBridge.sendIllegalEvent(event,param,"illegal json");
					}
					return true;
				}

				// cover and persistent pass straight through to EkCacheManager; bad JSON is
				// reported as above and still returns true.
				EkCacheManager.getInstance(this).setData(reqData.type, reqData.key, reqData.value,
						reqData.cover, reqData.persistent,reqData.callBack, cacheCallback);
				break;
			}
			case "clearLocalCache": {
				EkwH5CacheReqData reqData = CommonJsonBuilder.toObject(param,EkwH5CacheReqData.class);
				if (reqData == null ) {
					if (mBridge!=null){
						mBridge.sendIllegalEvent(event,param,"illegal json");
					}
					return true;
				}

				EkCacheManager.getInstance(this).removeData(reqData.type, reqData.key,reqData.callBack,cacheCallback);
				break;
			}
			case "setNaviBar": {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The status bar gets the RGB color, and isDarkColor decides whether
						// StatusBarDarkMode is applied as well.
						EkwColorData colorData = CommonJsonBuilder.toObject(param,EkwColorData.class);
						if (colorData != null) {
							int[] colors = {colorData.getRed(),colorData.getGreen(),colorData.getBlue()};
							StatusBarUtil.setStatusBarColorLightMode(
									EkwWebBaseAct.this, Color.rgb(colorData.getRed(),
											colorData.getGreen(), colorData.getBlue()));

							if(StatusBarUtil.isDarkColor(colors)) {
								StatusBarUtil.StatusBarDarkMode(EkwWebBaseAct.this, StatusBarUtil.StatusBarLightMode(EkwWebBaseAct.this));
							}
						}
					}
				});
			}
			// The break leads to the shared return true after the work has been posted.
			break;

			default:
				return false;
		}
		return true;
	}

	/**
	 * One callback serves every cache event; a null name means no page function to call, so the
	 * result is only logged.
	 */
	public EkCacheManager.CacheCallback cacheCallback = new EkCacheManager.CacheCallback() {
		@Override
		public void handleCallback(final String name , final String resultJson) {
			LogUtils.i(TAG,"sendCacheCallback: --->> jsCallback="+name+" resultJson="+resultJson);
			if (mWebView != null && name != null) {
				mWebView.send(name,resultJson);
			}
		}
	};

	/**
	 * 生成界面的布局
	 * */
	public void setContentXML() {
          // Override point; a replacement layout needs the ids initViews looks up, and views
          // missing from it are null at the places that check them.
          setContentView(R.layout.act_base_webview);
	}
	/**
	 * 初始化所有的UI控件
	 * */
	public void initViews() {
		mWebView=(EkwWebViewBase)findViewById(R.id.common_wv);
		mLoadingView=findViewById(R.id.loading_view);
		mAgainLoadingView=findViewById(R.id.again_loading_view);
		mLoadIv=(ImageView)findViewById(R.id.loading_iv);
		mAgainLoadTv=(TextView)findViewById(R.id.again_loading_tv);
	    
		
        mTitleBarView=findViewById(R.id.title_bg);
        mTitleTv=(TextView)findViewById(R.id.title_tv_title);
		mBackIv=(ImageView)findViewById(R.id.title_iv_left);
		mRightTv=(TextView)findViewById(R.id.title_tv_rigth);
		
		// Reset so that loadContent alone decides the main URL.
		mMainUrl=null;
	}
	/**
	 * 初始化所有与UI控件相关的事件
	 * */
	public void initEvents() {
		if (mBackIv != null) {
		   mBackIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点击返回键，关闭页面
				finish();
			}
		   });
		}

		if (mWebView != null) {
			// Routes WebView callbacks to the loading UI and the timeout, then to the matching
			// overridable hooks of this activity.
			mWebView.setWebViewListener(new EkwSimpleWebViewListener() {
				@Override
				public void onLoadStart(final ViewGroup view,final String url) {
					LogUtils.d(TAG, "onLoadStart--->> url="+url);
					// In full-H5 mode the native title bar is shown only while the main URL itself
					// loads, until onPageFinished hides it.
					if (url != null && url.equalsIgnoreCase(mMainUrl)) {
						if (mAllH5Layout && mTitleBarView != null) {
							mTitleBarView.setVisibility(View.VISIBLE);
						}
					}

					if (mLoadingView != null) {
						mLoadingView.setVisibility(View.VISIBLE);
					}

					startLoadTimer(); // 启动加载计时

					EkwWebBaseAct.this.onLoadStart(url);
				}

				@Override
				public void onPageFinished(final ViewGroup view,final String url) {
					LogUtils.d(TAG, "onPageFinished--->> mMainUrl=" + mMainUrl  + " url=" + url);
					if (mLoadingView != null) {
						mLoadingView.setVisibility(View.GONE);
					}

					// After an error mPageStatus is false, so the retry view and the title bar
					// stay as the error left them.
					if (mPageStatus) {
						if (mAgainLoadingView != null) {
							mAgainLoadingView.setVisibility(View.GONE);
						}
						if (mAllH5Layout && mTitleBarView != null) {
							mTitleBarView.setVisibility(View.GONE);
						}
					}

					// A finished load still shows the retry view when there is no network
					// connection.
					if (!NetworkUtils.isConnected(EkwWebBaseAct.this)) {
						if (mAgainLoadingView != null) {
							mAgainLoadingView.setVisibility(View.VISIBLE);
						}
					}

					cancelLoadTimer(); // 停止加载计时
					onPageLoadStopped(url);
				}

				@Override
				public void onPageStarted(ViewGroup view,String url) {
					LogUtils.d(TAG, "onPageStarted--->> url=" + url);
					mPageStatus = true;

					onPageLoadStarted(url);
				}

				@Override
				public void onProgressChanged(final ViewGroup view,final int newProgressInPercent) {
					LogUtils.d(TAG,"onProgressChanged--->>" + newProgressInPercent);
					onProgressBar(newProgressInPercent);
				}

				@Override
				public void onReceiveTitle(final ViewGroup view,final String title) {
					LogUtils.d(TAG,"onReceiveTitle--->>"+title);
					EkwWebBaseAct.this.onReceiveTitle(title);
				}

				@Override
				public void onReceivedError(final ViewGroup view, int errorCode, String description,final String failingUrl) {
					LogUtils.w(TAG, "onReceivedError--->> errorCode=" + errorCode+ " description=" + description);
					if (mAgainLoadingView != null) {
						mAgainLoadingView.setVisibility(View.VISIBLE);
					}
					// Marks the failure so onPageFinished keeps the retry view and the back key
					// closes the activity.
					mPageStatus = false;
					cancelLoadTimer();
					EkwWebBaseAct.this.onReceivedError(errorCode, description, failingUrl);
				}
			});
		}

		if (mAgainLoadingView != null) {
				mAgainLoadingView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stops any running load and hides the retry view before reloading.
						mWebView.stopLoad();
						mAgainLoadingView.setVisibility(View.GONE);
						againLoadView();
					}
				});
			}
	}
	/**
	 * 设置Activity的标题、按钮、及其按钮事件等数据
	 * */
	public void setupData() {
		// 标题栏及返回按钮入口
		initLocalTitleLayout();

		// Runs after the title layout so the loading animation starts before loadContent begins
		// the first load.
		startLoadAnim();
	}
	
    

	// 显示loading图片
	public void startLoadAnim() {
		if (mLoadIv != null) {
			// load_anim has to be an AnimationDrawable for the cast that follows.
			mLoadIv.setImageResource(R.drawable.load_anim);
			AnimationDrawable ad = (AnimationDrawable) mLoadIv.getDrawable();
			ad.start();
		}
	}
	

	/**
	 * 设置头部的标题文本
	 * 
	 * @param text
	 */
	public void setTitleText(String text) {
		if (mTitleTv != null) {
			mTitleTv.setVisibility(View.VISIBLE);
			mTitleTv.setText(text);
		}
	}

	/**
	 * 设置头部的标题文本以及字体颜色
	 * 
	 * @param text
	 * @param color
	 */
	public void setTitleTextAndColor(String text, int color) {
		if (mTitleTv != null) {
			mTitleTv.setTextColor(color);
			mTitleTv.setVisibility(View.VISIBLE);
			mTitleTv.setText(text);
		}
	}

	/**
	 * 设置左侧icon的ID
	 * 
	 * @param ResId
	 */
	public void setLeftIC(int ResId) {
		if (mBackIv != null) {
			mBackIv.setVisibility(View.VISIBLE);
			mBackIv.setImageResource(ResId);
		}
	}

	/**
	 * 设置右侧icon的ID
	 * 
	 * @param ResId
	 */
	public void setRightIC(int ResId) {
		ImageView mRightIc = (ImageView) findViewById(R.id.title_iv_rigth);
		if (mRightIc != null) {
			mRightIc.setVisibility(View.VISIBLE);
			mRightIc.setImageResource(ResId);
		}
	}

	/**
	 * 设置中间icon的ID和动画
	 * 
	 * @param ResId
	 */
	public void setCenterIC(int ResId, Animation anim) {
		ImageView mCenterIc = (ImageView) findViewById(R.id.title_iv_center);
		if (mCenterIc != null) {
			mCenterIc.setAnimation(anim);
			mCenterIc.setVisibility(View.VISIBLE);
			mCenterIc.setImageResource(ResId);
		}
	}

	/**
	 * 隐藏中间的icon
	 */
	public void hideCenter() {
		ImageView mCenterIc = (ImageView) findViewById(R.id.title_iv_center);
		if (mCenterIc != null) {
			mCenterIc.setAnimation(null);
			mCenterIc.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置标题栏的背景颜色
	 * 
	 * @param color
	 */
	@SuppressWarnings("deprecation")
	public void setTitleBgColor(int color) {

		// The status bar is recolored only on API 23 (M) and above; the title bar is recolored on
		// every version, so mTitleBarView has to exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			StatusBarUtil.setStatusBarColorLightMode(this, color);
		}


		mTitleBarView.setBackgroundColor(color);


	}

	/**
	 * 设置右侧文本
	 * 
	 * @param text
	 */
	public void setRightText(String text) {
		if (mRightTv != null) {
			mRightTv.setVisibility(View.VISIBLE);
			mRightTv.setText(text);
		}
	}


	/***
	 * 设置通过原生设置的栏目标题
	 */
	public void setLocalTitle() {
		// Runs only for pages with a native title bar; the status bar gets naviBarColor's RGB
		// while the title bar also keeps its alpha, and then the title and default back icon are
		// set.
		if (mInputData != null && mInputData.localTitleBar) {
			if(mInputData.naviBarColor!=null){
				int red = mInputData.naviBarColor.getRed();
				int blue = mInputData.naviBarColor.getBlue();
				int green = mInputData.naviBarColor.getGreen();
				int[] colors = {red,green,blue};
				StatusBarUtil.setStatusBarColorLightMode(
						EkwWebBaseAct.this, Color.rgb(red,
						green, blue));
				
				if(StatusBarUtil.isDarkColor(colors)) {
					StatusBarUtil.StatusBarDarkMode(EkwWebBaseAct.this, StatusBarUtil.StatusBarLightMode(EkwWebBaseAct.this));
				}

				setTitleBgColor(Color.argb(
						mInputData.naviBarColor.getAlpha(),
						mInputData.naviBarColor.getRed(),
						mInputData.naviBarColor.getGreen(),
						mInputData.naviBarColor.getBlue()));
			}
			setTitleText(mInputData.title);
//          设置默认的图标
			setLeftIC(R.drawable.back_selector);

		}
	}

	/**
	 * web加载开始时调用
	 * */
	public void onLoadStart(String url) {
	}

	/**
	 * 页面开始加载时回调
	 * */
	public void onPageLoadStarted(String url) {
	}

	/**
	 * 页面加载完成时回调
	 * */
	public void onPageLoadStopped(String url) {
	}

	/**
	 * 接收到加载标题时回调
	 * */
	public void onReceiveTitle(String title) {
	}

	/**
	 * 加载进度回调
	 * */
	public void onProgressBar(int progress) {
	}

	/**
	 * 页面加载失败时回调
	 * */
	public void onReceivedError(int errorCode, String description,
                                   String failingUrl) {
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		Bundle extra = this.getIntent().getExtras();
		// Without extras every flag keeps its field default, so mAllH5Layout stays false here
		// although the extra defaults to true.
		if (null != extra) {
			String url = extra.getString(KEY_OPENVIEW_DATA);
			mAllH5Layout = extra.getBoolean(KEY_JS_TYPE, true);
			mFinishSelf = extra.getBoolean(KEY_FINISH_SELF, false);
			mIsAppDo = extra.getBoolean(KEY_JS_GOBACK, true);
			mInputData = CommonJsonBuilder.toObject(url,EkwH5OpenViewData.class);
			isOutsideUrl=extra.getBoolean(KEY_OUTSIDE_URL,false);

		}

		// A fresh page has opened no child yet, so onStart will not send gobackCB on the first
		// start.
		mHasOpenNewActivity = false;


		if (mInputData!= null && mInputData.fullScreen)
		{
			// 全屏显示
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

       // localTitleBar overrides KEY_JS_TYPE so that the native title bar is laid out for such
       // pages.
       if (mInputData!=null && mInputData.localTitleBar){
		   mAllH5Layout=false;
	   }

		// Order matters: views must exist before initEvents and setupData use them, and
		// loadContent needs mWebView and the finished title layout.
		setContentXML();
		initViews();
		initEvents();
		setupData();
		loadContent();
	}
	
	
	public void loadContent(){
		if (mWebView == null) {
			return;
		}
		
		// https and local-resource settings are applied before the URL is chosen and loaded.
		if(mJsCommonData != null) {
			mWebView.setHttps(mJsCommonData.useHttps);
			mWebView.setLocalData(mJsCommonData.localDomain, mJsCommonData.localResourcePath);
		}

		if (mInputData == null ) 
		{
			//加载插件url
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) 
			{
			  String url = bundle.getString(KEY_URL);
				// URLs of 4 characters or fewer are ignored, which leaves mMainUrl null and loads
				// nothing; a URL ending in .html is used exactly as given.
				if (url != null && url.length() > 4) 
				{
					if (url.endsWith(".html")) 
					{
						mMainUrl = url;
					}
					else
					{
					  // Without input data no extra parameters exist, so only the common data is
					  // appended.
					  mMainUrl =isOutsideUrl?url:generateUrlWithLocalData(url, null);
					}
				}
			}
		}
		else
		{// mInputData非空时, 使用其中的url和data
			String url = mInputData.url;
			if (url != null && url.length() > 4) 
			{
				if (url.endsWith(".html")) 
				{
					mMainUrl = url;
				} 
				else 
				{
					mMainUrl =isOutsideUrl?url:generateUrlWithLocalData(url, mInputData.data);
				}
			}

		}
		if (mMainUrl != null) {
			// The bridge is attached only when there is something to load, and before the load
			// starts.
			setJsInterface("jscomm");
			// A string that neither starts with http nor ends with .html goes to loadData as page
			// content; everything else is loaded as a URL.
			if (!mMainUrl.startsWith("http") && !mMainUrl.endsWith(".html")) {//本地html代码
				mWebView.loadData(mMainUrl);
			} else {
				mWebView.loadURL(mMainUrl);
			}
		}
	}
	
	
	@Override
	public void onStart() {
		super.onStart();

		Intent intent = getIntent();
		// needRefresh and refreshCallback come from this activity's own launch Intent, and act
		// only when returning from a page it opened: the callback is sent if given, otherwise the
		// page reloads.
		boolean needRefresh = intent.getBooleanExtra(KEY_JS_NEED_REFRESH, false);
		if (mWebView != null && needRefresh && mHasOpenNewActivity){
			String refreshCallback = intent.getStringExtra(KEY_REFRESH_CALLBACK);
			if (!TextUtils.isEmpty(refreshCallback)){
				mWebView.send(refreshCallback,"");
			}else {
				mWebView.reload();
			}
		}
		if (mWebView != null && mHasOpenNewActivity) {
			mWebView.send("gobackCB");
		}
		mHasOpenNewActivity = false;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if (mWebView != null) {
			mWebView.onResume();
			// mIsHomeBack is set in onPause, so jsPageShow is sent on every resume except the
			// first.
			if (mIsHomeBack) {
				mWebView.send("jsPageShow","");
			}
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
		mIsHomeBack = true;
		if (mWebView != null) {
			mWebView.onPause();
			mWebView.send("jsPageHide","");
		}

		if (mBridge!=null){
			mBridge.onBackground();
		}
		
		// When finishing, every pending task on mLoadingHandler is dropped, including the timeout
		// and delayed page callbacks.
		if (isFinishing()) {
			Handler loadingHandler = mLoadingHandler;
			if (loadingHandler != null) {
				loadingHandler.removeCallbacksAndMessages(null);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Errors during cleanup are printed and swallowed so destruction continues.
		try {
			if (mWebView != null) {
				mWebView.clearData();
				mWebView.onDestroy();
			}
			if (mBridge != null) mBridge.release();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: the page gets goback when native back handling is off and the
		// page loaded without error; otherwise the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelLoadTimer();
			if (!mIsAppDo && mPageStatus) {

				 //要求 js处理的特定返回方法
				mWebView.send("goback");
			} else {

				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Network-proxy results from the bridge are ignored here; subclasses can override both
	 * methods.
	 */
	@Override
	public void onNetProxySuccess(String reqUrl, String reqData, String result, long durationMs) {
	}

	@Override
	public void onNetProxyFailed(String reqUrl, String reqData, int errCode, String errMsg, long durationMs) {
	}
	


}
