/*
 * Callbacks for page loading start, progress, finish, title and errors. Each one receives the web
 * view as a plain ViewGroup, so implementations do not depend on any particular web view class and
 * can be shared across wrappers.
 */
package com.syvinix.webplugins.jsbridge;

import android.view.ViewGroup;

public interface EkwWebViewListener {

    /*****
     * 页面加载start
     * @param webView
     * @param url
     ******/
    void onPageStarted(ViewGroup webView, String url);

    /*****
     * 页面加载结束
     * @param webView
     * @param url
     ******/
    void onPageFinished(ViewGroup webView, String url);

    /*****@**
     * 接收到页面错误页面
     *
     * @param webView webview
     * @param errCode 错误码
     * @param desc    错误描述
     * @param failUrl 失败地址
     ******/
    void onReceivedError(ViewGroup webView, int errCode, String desc, String failUrl);

    /*****@**
     * 加载开始
     *
     * @param view     android.view.ViewGroup
     * @param url      页面地址
     ******/
    void onLoadStart(ViewGroup view, String url);

    /*****@**
     * 页面加载的进度
     *
     * @param view        android.view.ViewGroup
     * @param newProgress 加载进度
     ******/
    void onProgressChanged(ViewGroup view, int newProgress);

    /*****@**
     * 接收到title
     *
     * @param view
     * @param title
     ******/
    void onReceiveTitle(ViewGroup view, String title);
}
