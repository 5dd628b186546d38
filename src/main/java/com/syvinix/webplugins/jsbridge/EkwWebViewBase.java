/*
 * Contract for the web view wrapper the bridge drives: loading, navigation, lifecycle, local data
 * and sending events to page script. addJsInterface registers the handler that receives page
 * events by name, and send(event, data) carries the bridge's replies under the request's callback
 * names.
 */
package com.syvinix.webplugins.jsbridge;

import android.view.View;

import com.syvinix.webplugins.utils.EkwCallBack;

import java.util.Map;

public interface EkwWebViewBase extends LanProcessor{
    void setVisibility(int visibility);
    void setHttps(boolean useHttps);
    void onPause();
    void onResume();
    void onDestroy();
    View getWebView();
    String getUserAgent();
    boolean back();
    void reload();
    boolean canGoBack();
    void loadURL(String urlString, Map<String, String> headers);
    void loadURL(String urlString);
    void loadData(String data);
    void clearData();
    void stopLoad();
    void send(String data);
    void send(String event, String data);
    void send(String event, String data, EkwCallBack cb);
    void addJsInterface(String name, EkwJsBridge.EkwLocalEventHandle handler);
    void setLocalData(String key, String value);
    void setLanInfo(String lan, Map<String, String> resParams);
    void setWebViewListener(EkwWebViewListener listener);
    void sendWindow(String data);
}
