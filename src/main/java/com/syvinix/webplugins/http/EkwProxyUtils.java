/*
 * Sends HTTP requests on behalf of the JS bridge. The constructor builds the base parameters once
 * from CommonData (os, token and uid, plus any httpParams) and keeps its header map. handleRequest
 * merges the per-request data over these base parameters, sends a GET or POST through HttpProxy,
 * and reports the outcome to ProxyCallBack. On failure, dealFailure turns the ResultException into
 * a JSON error body with getFailedJson. When no listener is set, results are dropped.
 */
package com.syvinix.webplugins.http;

import android.content.Context;
import android.util.Log;

import com.syvinix.dataparser.json.CommonJsonBuilder;
import com.syvinix.http.common.HttpProxy;
import com.syvinix.http.common.imp.BaseCallBack;
import com.syvinix.http.okgoclient.exception.ResultException;
import com.syvinix.webplugins.data.EkProxyFailedEntity;
import com.syvinix.webplugins.jsbridge.EkwJsBridge;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EkwProxyUtils {

    private static final String TAG = "EkwProxyUtils";

    private Map<String, String> mHttpParams;
    private Map<String, String> mHttpHeaders;
    private ProxyCallBack mListener;
    private EkwJsBridge.CommonData mData;

    public EkwProxyUtils(Context ctx, EkwJsBridge.CommonData data, ProxyCallBack cb) {
        mData = data;
        mListener = cb;
        // Built only once here, so later changes to data.token, data.uid or data.httpParams do not
        // reach the requests.
        mHttpParams = generateParams(data);
        // The header map is kept by reference and sent with every request.
        mHttpHeaders = data.httpHeaders;
    }

    private void dealFailure(int code, Throwable throwable) {

        if (mListener!= null) {
            // Relies on the HTTP layer passing a ResultException, which supplies the script code,
            // HTTP code, toast message and request url.
            ResultException resultException = (ResultException) throwable;
            String failedJson = getFailedJson(resultException.getJsCode(),
                    resultException.getHttpCode(), resultException.getToastMessage());
            // The duration is always reported as -1 because no timing is measured here.
            mListener.onFailed(resultException.getRequestUrl(), code,
                    resultException.getToastMessage(), failedJson, -1L);
        }
    }

    private static Map<String, String> generateParams(EkwJsBridge.CommonData data) {
        Map<String, String> params = new HashMap<>();
        params.put("os", "Android");
        // Fixed keys are written first and httpParams afterwards with putAll, so caller-supplied
        // keys such as token or uid overwrite them. author_id and uid both carry data.uid.
        params.put("token", data.token);
        params.put("author_id", data.uid);
        params.put("uid", data.uid);
        Map<String, String> httpParams = data.httpParams;
        if (httpParams != null && httpParams.size() > 0) {
            params.putAll(data.httpParams);
        }
        return params;
    }

    public static String getFailedJson(int jCode, int httpCode, String content) {
        EkProxyFailedEntity.DataEntity data = new EkProxyFailedEntity.DataEntity();

        // Joins the message and HTTP code with full-width parentheses, for example "Timeout" and
        // 504 give "Timeout（504）".
        String errMsg = String.format(Locale.getDefault(), "%s（%d）", content, httpCode);
        // 设置错误码和错误信息
        data.setErrCode(jCode);
        data.setErrMsg(errMsg);
        // 设置详细错误码
        data.setDetailCode(httpCode);

        EkProxyFailedEntity earryData = new EkProxyFailedEntity(data);
        String json = CommonJsonBuilder.toJson(earryData);
        Log.i(TAG, "getFailedJson: ====>"+json);
        return json;
    }

    private static Map<String, String> mergeMap(Map<String, String> map1, Map<String, String> map2) {
        // When either map is null or empty, the other map itself is returned, not a copy.
        if (map2 == null || map2.isEmpty()) {
            return map1;
        }

        if (map1 == null || map1.isEmpty()) {
            return map2;
        }

        // A copy is made only when both maps have entries, and the second map wins on duplicate
        // keys. For example, {uid:1, os:Android} merged with {uid:2} gives {uid:2, os:Android}.
        Map<String, String> map = new HashMap<>(map1);
        map.putAll(map2);
        return map;
    }

    public void handleRequest(EkwProxyRequest data) {

        final String url = data.url;
        Map<String, String> params = mergeMap(mHttpParams, data.data);
        // The comparison is case-sensitive, so any other type, including "get" or null, is sent as
        // POST.
        if ("GET".equals(data.type)) {
            HttpProxy.getInstance().get(url, url, mHttpHeaders, params, mData.useHttps, new BaseCallBack() {
                @Override
                public void onSuccess(String jsonStr) {
                    super.onSuccess(jsonStr);
                    if (mListener != null) {
                        // The success time is always passed as -1.
                        mListener.onSuccess(url, jsonStr, -1);
                    }
                }

                @Override
                public void onError(int time, Throwable throwable) {
                    super.onError(time, throwable);
                    // The int that onError supplies is passed on as the failure code.
                    dealFailure(time, throwable);
                }
            });
        } else {
            HttpProxy.getInstance().post(data.url, data.url, mHttpHeaders,
                    params, mData.useHttps, new BaseCallBack() {
                        @Override
                        public void onSuccess(String jsonStr) {
                            super.onSuccess(jsonStr);
                            if (mListener != null) {
                                mListener.onSuccess(url, jsonStr, -1);
                            }
                        }

                        @Override
                        public void onError(int time, Throwable throwable) {
                            super.onError(time, throwable);
                            dealFailure(time, throwable);
                        }
                    });
        }

    }

    /**
     * Receives the result of each handleRequest call, exactly one callback per response from
     * HttpProxy.
     */
    public interface ProxyCallBack {
        /**
         * 加载异常
         *
         * @param url 网络地址
         * @param jsonStr json数据
         */
        void onFailed(String url, int code, String toastMessage, String jsonStr, long durationTime);


        /**
         * 加载成功
         *
         * @param url 网络地址
         * @param jsonStr json数据
         */
        void onSuccess(String url, String jsonStr, long time);
    }

}
