/*
 * Implements every web view callback as a no-op, so a host can subclass it and override only the
 * page events it cares about, ignoring the rest without writing empty methods.
 */
package com.syvinix.webplugins.jsbridge;

import android.view.ViewGroup;

public class EkwSimpleWebViewListener implements EkwWebViewListener {
    @Override
    public void onPageStarted(ViewGroup webView, String url) {

    }

    @Override
    public void onPageFinished(ViewGroup webView, String url) {

    }

    @Override
    public void onReceivedError(ViewGroup webView, int errCode, String description, String failingUrl) {

    }

    @Override
    public void onLoadStart(ViewGroup view, String url) {

    }

    @Override
    public void onProgressChanged(ViewGroup view, int newProgress) {

    }

    @Override
    public void onReceiveTitle(ViewGroup view, String title) {

    }

}
