// Stand-in for OkGo's request builder (not served): url, params, headers, client and cache mode, run on OkHttp.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T, R extends Request> implements Serializable {
    protected final String url;
    protected final String method;
    protected Object tag;
    protected CacheMode cacheMode;
    protected final LinkedHashMap<String, List<String>> urlParams = new LinkedHashMap<>();
    protected final HttpHeaders headers = new HttpHeaders();
    protected transient OkHttpClient client;
    protected transient Converter<T> converter;
    private transient volatile Call rawCall;

    public Request(String url, String method) {
        this.url = url;
        this.method = method;
        cacheMode = OkGo.getInstance().getCacheMode();
        headers.headersMap.putAll(OkGo.getInstance().getCommonHeaders().headersMap);
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R client(OkHttpClient client) {
        this.client = client;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R params(Map<String, String> params) {
        return params(params, false);
    }

    /** isReplace: a key given again replaces its values instead of adding one. */
    public R params(Map<String, String> params, boolean isReplace) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                put(entry.getKey(), entry.getValue(), isReplace);
            }
        }
        return (R) this;
    }

    public R params(String key, String value) {
        return put(key, value, true);
    }

    public R params(String key, Boolean value) {
        return put(key, value, true);
    }

    public R params(String key, Integer value) {
        return put(key, value, true);
    }

    public R params(String key, Long value) {
        return put(key, value, true);
    }

    public R params(String key, Float value) {
        return put(key, value, true);
    }

    public R params(String key, Double value) {
        return put(key, value, true);
    }

    public R params(String key, Character value) {
        return put(key, value, true);
    }

    private R put(String key, Object value, boolean isReplace) {
        if (key != null && value != null) {
            List<String> values = isReplace ? null : urlParams.get(key);
            if (values == null) {
                values = new ArrayList<>();
                urlParams.put(key, values);
            }
            values.add(String.valueOf(value));
        }
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public OkHttpClient getClient() {
        return client != null ? client : OkGo.getInstance().getOkHttpClient();
    }

    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(this);
    }

    /** The request body, or null when the params travel in the URL. */
    protected RequestBody generateRequestBody(Callback<T> progress) {
        return null;
    }

    public okhttp3.Request getRequest() {
        return buildRequest(null);
    }

    protected okhttp3.Request buildRequest(Callback<T> progress) {
        RequestBody body = generateRequestBody(progress);
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (body == null || paramsInUrl()) {
            for (Map.Entry<String, List<String>> entry : urlParams.entrySet()) {
                for (String value : entry.getValue()) {
                    urlBuilder.addQueryParameter(entry.getKey(), value);
                }
            }
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(urlBuilder.build()).method(method, body).tag(tag);
        for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    protected boolean paramsInUrl() {
        return true;
    }

    /** Runs the call on this thread; timeouts and refused connections are tried again up to the retry count. */
    public Response<T> executeSync(Converter<T> converter, Callback<T> progress) {
        okhttp3.Request request;
        try {
            request = buildRequest(progress);
        } catch (RuntimeException e) {
            return Response.error(false, null, null, e);
        }
        for (int attempt = 0; ; attempt++) {
            Call call = getClient().newCall(request);
            rawCall = call;
            okhttp3.Response raw = null;
            try {
                raw = call.execute();
                // Here any non-2xx status is an error; OkGo fails at once only on 404 or a 5xx
                // code and passes other codes to the converter.
                if (!raw.isSuccessful()) {
                    return Response.error(false, call, raw, new IOException("HTTP " + raw.code() + " " + raw.message()));
                }
                T body = converter == null ? null : converter.convertResponse(raw);
                return Response.success(false, body, call, raw);
            } catch (SocketTimeoutException | ConnectException e) {
                if (attempt < OkGo.getInstance().getRetryCount() && !call.isCanceled()) {
                    continue;
                }
                return Response.error(false, call, raw, e);
            } catch (Throwable e) {
                return Response.error(false, call, raw, e);
            } finally {
                if (raw != null) raw.close();
            }
        }
    }

    public Response<T> executeSync() {
        return executeSync(converter, null);
    }

    public void cancel() {
        Call call = rawCall;
        if (call != null) call.cancel();
    }

    // The key includes the method and cannot be set, unlike OkGo, where it defaults to the URL
    // with its params and cacheKey(String) can replace it.
    private String cacheKey() {
        StringBuilder key = new StringBuilder(method).append(' ').append(url);
        for (Map.Entry<String, List<String>> entry : urlParams.entrySet()) {
            key.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        return key.toString();
    }

    /** Runs in the background; the callback hears of each step on the main thread. */
    public void execute(final Callback<T> callback) {
        OkGo.getInstance().getExecutor().execute(() -> {
            OkGo.runOnUi(() -> callback.onStart(this));
            String key = cacheKey();
            // Only the global cache time applies here, unlike OkGo, whose requests can also set
            // their own through cacheTime(long).
            long cacheTime = OkGo.getInstance().getCacheTime();
            CacheMode mode = cacheMode == null ? CacheMode.NO_CACHE : cacheMode;
            if (mode == CacheMode.IF_NONE_CACHE_REQUEST || mode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
                T cached = (T) CacheManager.getInstance().get(key, cacheTime);
                if (cached != null) {
                    Response<T> fromCache = Response.success(true, cached, null, null);
                    OkGo.runOnUi(() -> callback.onCacheSuccess(fromCache));
                    if (mode == CacheMode.IF_NONE_CACHE_REQUEST) {
                        OkGo.runOnUi(callback::onFinish);
                        return;
                    }
                }
            }
            Response<T> response = executeSync(callback, callback);
            if (response.isSuccessful()) {
                // Here DEFAULT never stores a result, unlike OkGo, where DEFAULT keeps responses
                // so that a 304 can be answered from cache.
                if (mode != CacheMode.NO_CACHE && mode != CacheMode.DEFAULT) {
                    CacheManager.getInstance().put(key, response.body());
                }
                OkGo.runOnUi(() -> callback.onSuccess(response));
            } else {
                T cached = mode == CacheMode.REQUEST_FAILED_READ_CACHE ? (T) CacheManager.getInstance().get(key, cacheTime) : null;
                if (cached != null) {
                    Response<T> fromCache = Response.success(true, cached, null, null);
                    OkGo.runOnUi(() -> callback.onCacheSuccess(fromCache));
                } else {
                    OkGo.runOnUi(() -> callback.onError(response));
                }
            }
            OkGo.runOnUi(callback::onFinish);
        });
    }
}
