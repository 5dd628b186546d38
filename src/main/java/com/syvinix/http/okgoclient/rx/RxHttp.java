/*
 * Builds OkGo requests for the five HTTP verbs from one shared RxHttp. Each request is tagged with
 * its URL, gets the configured common params and is handed to ConfigManager along with a one-shot
 * HTTPS flag. A call to isHttps(...) affects only the next request built, so the order is isHttps,
 * then post, get, put, head or delete.
 */
package com.syvinix.http.okgoclient.rx;

import androidx.annotation.NonNull;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.HeadRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;
import com.lzy.okgo.request.base.Request;
import com.syvinix.http.okgoclient.ConfigManager;
import com.syvinix.http.okgoclient.utils.RxUtils;

import java.util.Map;

public class RxHttp {
    private static final boolean HTTPS_DEFAULT = false;

    private static RxHttp instance;
    public ConfigManager configManager;

    /**
     * Instance state shared by every caller of the singleton; read and reset each time a request
     * is built.
     */
    public boolean isHttps = HTTPS_DEFAULT;

    public RxHttp() {
        configManager = ConfigManager.getInstance();
        RxUtils.initErrorHandler();
    }

    /**
     * Copies the config's common params onto the request; a null or empty map leaves the request
     * untouched.
     */
    private void addParams(Request request) {
        Map<String, String> params = ConfigManager.getInstance().getConfig().getParams();
        if (params != null && !params.isEmpty()) {
            request.params(params);
        }
    }

    public static RxHttp getInstance() {
        if (instance == null) {
            instance = new RxHttp();
        }
        return instance;
    }

    public RxHttp isHttps(boolean isHttps) {
        this.isHttps = isHttps;
        return this;
    }

    /**
     * Passes the current flag with the request, then resets it to the default so an isHttps(true)
     * call does not carry over to later requests.
     */
    public void checkOkHttpClient(@NonNull Request request) {
        configManager.checkOkHttpClient(request, isHttps);
        isHttps = HTTPS_DEFAULT;
    }

    public <T> PostRequest<T> post(String url) {
        // Tagging with the URL gives all requests to the same URL one shared tag.
        PostRequest<T> request = OkGo.<T>post(url).tag(url);
        addParams(request);
        checkOkHttpClient(request);
        return request;
    }

    public <T> PutRequest<T> put(String url) {
        PutRequest<T> request = OkGo.<T>put(url).tag(url);
        addParams(request);
        checkOkHttpClient(request);
        return request;
    }

    public <T> GetRequest<T> get(String url) {
        GetRequest<T> request = OkGo.<T>get(url).tag(url);
        addParams(request);
        checkOkHttpClient(request);
        return request;
    }

    public <T> HeadRequest<T> head(String url) {
        HeadRequest<T> request = OkGo.<T>head(url).tag(url);
        addParams(request);
        checkOkHttpClient(request);
        return request;
    }

    public <T> DeleteRequest<T> delete(String url) {
        DeleteRequest<T> request = OkGo.<T>delete(url).tag(url);
        addParams(request);
        checkOkHttpClient(request);
        return request;
    }
}
