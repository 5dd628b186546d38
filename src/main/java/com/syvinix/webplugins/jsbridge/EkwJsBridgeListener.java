/*
 * Host hooks. customizedLocalEvent returning true stops built-in handling, and the proxy callbacks
 * report URL, payload, outcome and elapsed time.
 */
package com.syvinix.webplugins.jsbridge;

import org.json.JSONException;

public interface EkwJsBridgeListener {
    boolean customizedLocalEvent(String eventName, String jsonStr) throws JSONException;

    void onNetProxySuccess(String requestUrl, String localJson, String response, long consumeTime);

    void onNetProxyFailed(String requestUrl, String localJson, int statusCode,
                          String reason, long consumeTime);
}
