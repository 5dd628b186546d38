/*
 * Process-wide entry point that forwards each Http method it overrides to one delegate client
 * stored by initClient. getInstance lazily creates the single proxy. initClient must run before
 * any request is made. Until a delegate is stored, every call returns at once without doing
 * anything or invoking a callback. Each forwarding method reads the delegate field once into a
 * local and passes its arguments through unchanged, so the proxy adds nothing beyond that null
 * guard.
 */
package com.syvinix.http.common;

import com.syvinix.http.common.interfaces.CallBack;
import com.syvinix.http.common.interfaces.Http;
import com.syvinix.http.common.interfaces.ProgressCallBack;
import com.syvinix.http.common.utils.Utils;

import java.util.Map;

public class HttpProxy implements Http {
    /**
     * volatile is what makes the double-checked locking in getInstance work: without it, another
     * thread could see a non-null reference to a not yet fully constructed HttpProxy.
     */
    private static volatile HttpProxy httpProxy;
    /**
     * Null until initClient runs; every forwarding method treats null as do nothing.
     */
    private Http httpClient;

    /**
     * Private, so getInstance is the only way to obtain the proxy.
     */
    private HttpProxy() {
    }

    /**
     * The unsynchronized first check keeps the common path lock-free once the instance exists. The
     * second check inside the lock stops two threads that both saw null from creating two proxies.
     */
    public static HttpProxy getInstance() {
        if (httpProxy == null) {
            synchronized (HttpProxy.class) {
                if (httpProxy == null) {
                    httpProxy = new HttpProxy();
                }
            }
        }
        return httpProxy;
    }

    @Override
    public void cancelAll() {
        // Reading the field once means the null test and the call use the same reference, even if
        // initClient replaces the client in between.
        Http client = httpClient;
        if (client == null) {
            return;
        }
        client.cancelAll();
    }

    @Override
    public void cancelTag(Object tag) {
        Http client = httpClient;
        if (client == null) {
            return;
        }
        client.cancelTag(tag);
    }

    @Override
    public void clearCache() {
        Http client = httpClient;
        if (client == null) {
            return;
        }
        client.clearCache();
    }

    @Override
    public void download(String url, Object tag, Map<String, String> headers, String folder, String fileName, boolean isHttps,
                         ProgressCallBack callBack) {
        // With no client set, the download is dropped and the ProgressCallBack is never called, so
        // the caller gets no error signal.
        Http client = httpClient;
        if (client == null) {
            return;
        }
        client.download(url, tag, headers, folder, fileName, isHttps, callBack);
    }

    @Override
    public void get(String url, Object tag, Map<String, String> headers, boolean isHttps, CallBack callBack) {
        Http client = httpClient;
        if (client == null) {
            return;
        }
        client.get(url, tag, headers, isHttps, callBack);
    }

    /**
     * Returns null if initClient has not run yet.
     */
    public Http getHttpClient() {
        return httpClient;
    }

    /**
     * Replaces any earlier client. The field is written first, and the not-null check then runs on
     * the stored value.
     */
    public void initClient(Http client) {
        httpClient = client;
        Utils.checkNotNull(httpClient, "httpClient must not be null");
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers, boolean isHttps, CallBack callBack) {
        Http client = httpClient;
        if (client == null) {
            return;
        }
        client.post(url, tag, headers, isHttps, callBack);
    }

    @Override
    public void release() {
        Http client = httpClient;
        if (client == null) {
            return;
        }
        client.release();
    }

    @Override
    public void upload(String url, Object tag, Map<String, String> headers, Map<String, Object> params, boolean isHttps,
                       ProgressCallBack callBack) {
        Http client = httpClient;
        if (client == null) {
            return;
        }
        client.upload(url, tag, headers, params, isHttps, callBack);
    }

    /**
     * The get and post overloads differ only in the arguments they carry. Each is passed to the
     * delegate's matching overload, with no defaults such as cacheMode filled in here.
     */
    @Override
    public void get(String url, Object tag, Map<String, String> headers, Map<String, String> params, boolean isHttps,
                    CallBack callBack) {
        Http client = httpClient;
        if (client == null) {
            return;
        }
        client.get(url, tag, headers, params, isHttps, callBack);
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers, Map<String, String> params, boolean isHttps,
                     CallBack callBack) {
        Http client = httpClient;
        if (client == null) {
            return;
        }
        client.post(url, tag, headers, params, isHttps, callBack);
    }

    @Override
    public void get(String url, Object tag, Map<String, String> headers, Map<String, String> params, boolean isHttps,
                    CacheMode cacheMode, CallBack callBack) {
        Http client = httpClient;
        if (client == null) {
            return;
        }
        client.get(url, tag, headers, params, isHttps, cacheMode, callBack);
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers, Map<String, String> params, boolean isHttps,
                     CacheMode cacheMode, CallBack callBack) {
        Http client = httpClient;
        if (client == null) {
            return;
        }
        client.post(url, tag, headers, params, isHttps, cacheMode, callBack);
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers, Map<String, String> params, boolean isHttps,
                     boolean isMultipart, CacheMode cacheMode, CallBack callBack) {
        Http client = httpClient;
        if (client == null) {
            return;
        }
        client.post(url, tag, headers, params, isHttps, isMultipart, cacheMode, callBack);
    }

    /**
     * The content string and media type string are forwarded untouched, together with the other
     * arguments.
     */
    @Override
    public void post(String url, Object tag, Map<String, String> headers, String con, String mediaType, boolean isHttps,
                     CallBack callBack) {
        Http client = httpClient;
        if (client == null) {
            return;
        }
        client.post(url, tag, headers, con, mediaType, isHttps, callBack);
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers, String con, String mediaType, boolean isHttps,
                     CacheMode cacheMode, CallBack callBack) {
        Http client = httpClient;
        if (client == null) {
            return;
        }
        client.post(url, tag, headers, con, mediaType, isHttps, cacheMode, callBack);
    }
}
