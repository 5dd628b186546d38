/*
 * Receives calls from page JavaScript and hands them to whichever EkwLocalEventHandle was set, as
 * an event type plus a string; nothing is dispatched while none is set.
 */
package com.syvinix.webplugins.jsbridge.x5;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.syvinix.webplugins.jsbridge.EkwJsBridge;
import com.syvinix.webplugins.utils.EkwCommonJsonParser;

import org.json.JSONException;

public class EkwJsInterface {

	private EkwJsBridge.EkwLocalEventHandle mWebViewClient = null;
	public void setWebViewClient(EkwJsBridge.EkwLocalEventHandle client) {
		this.mWebViewClient = client;
	}

	@JavascriptInterface
	public void showSource(String json) throws JSONException {
		if (null != mWebViewClient) {
			try {
				EkwCommonJsonParser.parse(json);
			} catch (EkwCommonJsonParser.StatusOneException e) {
				String msg = e.reason;
				if (TextUtils.isEmpty(msg)) {
					msg = "加载失败，请稍候再试~";
				}
				// A failure with intent 10000 becomes an ek_login_failed event and any other
				// becomes html_failure, and an empty reason is replaced by a fixed message. Input
				// that parses without a StatusOneException sends nothing.
				if (10000 == e.intent) {
					mWebViewClient.handleLocalEvent("ek_login_failed", msg);
				} else {
					mWebViewClient.handleLocalEvent("html_failure", msg);
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}


	/**
	 * html中js调用应用，将事件类型和数据交给本地事件处理
	 */
	@JavascriptInterface
	public void toLocalEvent(String type, String data) throws JSONException {
		if (null != mWebViewClient) {
			mWebViewClient.handleLocalEvent(type, data);
		}
	}
}
