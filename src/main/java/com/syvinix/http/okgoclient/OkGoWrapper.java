/*
 * Adapts the OkGo HTTP library to the Http interface. The constructor first initialises the shared
 * ConfigManager singleton and then applies global OkGo settings from the Config. Each request
 * method builds an OkGo request, adds headers and parameters, and lets configManager choose the
 * OkHttp client through checkOkHttpClient. It then executes the request with an anonymous callback
 * that forwards OkGo events to the caller's CallBack or ProgressCallBack. All error paths share
 * the same handling: stream-reset cancellations are ignored, other failures become a
 * ResultException, and some HTTPS failures are retried through autoRetryRequest, which changes the
 * skip-HTTPS state on the shared ConfigManager.
 */
package com.syvinix.http.okgoclient;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.BodyRequest;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.OkLogger;
import com.syvinix.http.common.Config;
import com.syvinix.http.common.interfaces.CallBack;
import com.syvinix.http.common.interfaces.Http;
import com.syvinix.http.common.interfaces.ProgressCallBack;
import com.syvinix.http.common.utils.Utils;
import com.syvinix.http.okgoclient.exception.ResultException;
import com.syvinix.http.okgoclient.network.NetworkReceiver;
import com.syvinix.http.okgoclient.utils.FileUtils;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;

/**
 * OkGo框架
 */
public class OkGoWrapper implements Http {

    /**
     * Resolved configuration, never null after construction; it supplies the default download
     * folder, the global parameters and the skip-HTTPS flag read on every request.
     */
    private Config          config;
    /**
     * Holds the ConfigManager singleton, which both chooses the client per request and keeps the
     * skip-HTTPS state that autoRetryRequest changes.
     */
    private ConfigManager   configManager;
    private Application     application;

    /**
     * Builds a wrapper that uses ConfigManager's default configuration for this application.
     */
    public OkGoWrapper(@NonNull Application application) {
        this(application, ConfigManager.getDefaultConfig(application));
    }

    public OkGoWrapper(@NonNull Application application, @Nullable Config config) {
        Utils.checkNotNull(application, "application must not be null");
        // A null config is allowed and falls back to the same default as the one-argument
        // constructor, so the config field is never null.
        if (config == null) {
            config = ConfigManager.getDefaultConfig(application);
        }
        this.application = application;
        this.config = config;
        configManager = ConfigManager.getInstance();
        // ConfigManager must be initialised before initOkGo runs, because initOkGo may read the
        // plain OkHttpClient from it.
        configManager.init(application, config);
        initOkGo(config);
    }

    /**
     * 初始化
     *
     * @param config    相关配置
     */
    private void initOkGo(@NonNull Config config) {
        //配置OkGo选项
        OkGo.getInstance().init(application).setCacheTime(config.getCacheTime()).setRetryCount(config.getRetryCount());
        // Headers from the config are registered once as OkGo common headers, so they go on every
        // request; per-call headers are added later by addHeaders.
        Map<String, String> headers = config.getHeaders();
        if (headers != null && !headers.isEmpty()) {
            HttpHeaders httpHeaders = new HttpHeaders();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                httpHeaders.put(key, value);
            }
            OkGo.getInstance().addCommonHeaders(httpHeaders);
        }
        // Turns OkGo's internal logging off for every request.
        OkLogger.debug(false);
        // A null result from covert leaves OkGo's own default cache mode in place.
        CacheMode cacheMode = covert(config.getCacheMode());
        if (cacheMode != null) {
            OkGo.getInstance().setCacheMode(cacheMode);
        }
        // When HTTPS is disabled, OkGo's global client is replaced by ConfigManager's plain
        // client; otherwise OkGo keeps the client it already has.
        if (!config.isEnableHttps()) {
            OkGo.getInstance().setOkHttpClient(ConfigManager.getInstance().getOkHttpClient());
        }
    }

    @Override
    public void download(@NonNull String url, @Nullable final Object tag, Map<String, String> headers, @Nullable String folder, @Nullable String fileName, final boolean isHttps, @Nullable final ProgressCallBack callBack) {
        // Downloads always bypass the cache, and the tag lets cancelTag stop this download later.
        final GetRequest request = (GetRequest) OkGo.<File>get(url).cacheMode(CacheMode.NO_CACHE).tag(tag);
        addHeaders(request, headers);
        configManager.checkOkHttpClient(request, isHttps);
        // A null folder falls back to the config's folder, and a null file name is derived from
        // the URL by FileUtils.
        folder = folder == null ? config.getFolder() : folder;
        fileName = fileName == null ? FileUtils.getFileNameFromUrl(url) : fileName;
        // FileCallback writes the body to folder/fileName, and onSuccess later receives that File.
        request.execute(new FileCallback(folder, fileName) {
            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                if (callBack != null) {
                    // Forwards OkGo's completed fraction together with the byte counts downloaded
                    // so far and in total.
                    callBack.onProgress(progress.fraction, progress.currentSize, progress.totalSize);
                }
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                Throwable throwable = response.getException();
                throwable.printStackTrace();
                // A CANCEL stream reset is ignored only while NetworkReceiver reports the network
                // as available. When the network is down, the same reset goes on to normal error
                // handling and reaches the caller.
                if (throwable instanceof StreamResetException
                        && ((StreamResetException) throwable).errorCode == ErrorCode.CANCEL
                        && NetworkReceiver.getInstance().isAvailable()) {
                    //主动取消不处理
                    return;
                }
                // Wraps the OkGo response in a ResultException, whose toast code decides both
                // whether to retry and what code the caller receives.
                ResultException exception = ResultException.createResultException(response);
                // Passes this callback, so a retried download reports through the same progress,
                // success and error overrides.
                if (autoRetryRequest(exception, request, isHttps, this)) {
                    return;
                }
                if (callBack != null) {
                    callBack.onError(exception.getToastCode(), exception);
                }
            }

            @Override
            public void onSuccess(Response<File> response) {
                if (callBack != null) {
                    // The caller receives the absolute path of the saved file, not the File
                    // object.
                    callBack.onSuccess(response.body().getAbsolutePath());
                }
            }

            @Override
            public void onStart(Request<File, ? extends Request> request) {
                super.onStart(request);
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callBack != null) {
                    callBack.onFinish();
                }
            }
        });
    }

    @Override
    public void get(@NonNull String url, @Nullable Object tag, @Nullable Map<String, String> params, boolean isHttps, @Nullable CallBack callBack) {
        get(url, tag, null, params, isHttps, callBack);
    }

    @Override
    public void get(@NonNull String url, @Nullable Object tag, Map<String, String> headers, @Nullable Map<String, String> params, boolean isHttps, @Nullable CallBack callBack) {
        get(url, tag, headers, params, isHttps, null, callBack);
    }

    @Override
    public void get(String url, Object tag, Map<String, String> headers, Map<String, String> params, boolean isHttps, com.syvinix.http.common.CacheMode cacheMode, CallBack callBack) {
        // Every GET overload ends here; the shorter ones pass null headers and a null cache mode.
        Request request = OkGo.<String>get(url).tag(tag);
        addHeaders(request, headers);
        addParams(request, params);
        configManager.checkOkHttpClient(request, isHttps);
        // A null or unmapped cache mode leaves the request on OkGo's global cache mode.
        CacheMode mode = covert(cacheMode);
        if (mode != null) {
            request.cacheMode(mode);
        }
        // Execution and callback mapping are shared with the POST methods through handleCallBack.
        handleCallBack(request, isHttps, callBack);
    }

    @Override
    public void post(@NonNull String url, @Nullable Object tag, @Nullable Map<String, String> params, boolean isHttps, @Nullable CallBack callBack) {
        post(url, tag, null, params, isHttps, callBack);
    }

    @Override
    public void post(@NonNull String url, @Nullable Object tag, Map<String, String> headers, @Nullable Map<String, String> params, boolean isHttps, @Nullable CallBack callBack) {
        post(url, tag, headers, params, isHttps, null, callBack);
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers, Map<String, String> params, boolean isHttps, com.syvinix.http.common.CacheMode cacheMode, CallBack callBack) {
        // Form POSTs without an explicit flag are sent non-multipart.
        post(url, tag, headers, params, isHttps, false, cacheMode, callBack);
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers, Map<String, String> params, boolean isHttps, boolean isMultipart, com.syvinix.http.common.CacheMode cacheMode, CallBack callBack) {
        // isMultipart decides whether the form parameters are encoded as multipart parts or as a
        // plain form body.
        PostRequest request = OkGo.<String>post(url).tag(tag).isMultipart(isMultipart);
        addHeaders(request, headers);
        addParams(request, params);
        configManager.checkOkHttpClient(request, isHttps);
        CacheMode mode = covert(cacheMode);
        if (mode != null) {
            request.cacheMode(mode);
        }
        handleCallBack(request, isHttps, callBack);
    }

    @Override
    public void post(@NonNull String url, @Nullable Object tag, Map<String, String> headers, String content, String mediaTye, boolean isHttps, @Nullable final CallBack callBack) {
        post(url, tag, headers, content, mediaTye, isHttps, null, callBack);
    }

    @Override
    public void post(String url, Object tag, Map<String, String> headers, String content, String mediaType, boolean isHttps, com.syvinix.http.common.CacheMode cacheMode, CallBack callBack) {
        PostRequest request = OkGo.<String>post(url).tag(tag);
        addHeaders(request, headers);
        // Sends the string as the raw request body with the given media type, and adds no form
        // parameters.
        request.upString(content, MediaType.parse(mediaType));
        configManager.checkOkHttpClient(request, isHttps);
        CacheMode mode = covert(cacheMode);
        if (mode != null) {
            request.cacheMode(mode);
        }
        handleCallBack(request, isHttps, callBack);
    }

    @Override
    public void upload(@NonNull String url, @Nullable Object tag, Map<String, String> headers, @NonNull Map<String, Object> params, boolean isHttps, @Nullable final ProgressCallBack callBack) {
        // Uploads are always multipart and never cached, so File values added by packageParams are
        // sent as file parts.
        final PostRequest request = OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).isMultipart(true).tag(tag);
        addHeaders(request, headers);
        // Unlike addParams, packageParams accepts typed values, including files.
        packageParams(request, params);
        configManager.checkOkHttpClient(request, isHttps);
        request.execute(new StringCallback() {
            @Override
            public void uploadProgress(Progress progress) {
                super.uploadProgress(progress);
                if (callBack != null) {
                    callBack.onProgress(progress.fraction, progress.currentSize, progress.totalSize);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (callBack != null) {
                    callBack.onSuccess(response.body());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Throwable throwable = response.getException();
                // Any CANCEL stream reset is ignored here, whatever the network state, and no
                // callback is invoked for it.
                if (throwable != null
                        && throwable instanceof StreamResetException
                        && ((StreamResetException) throwable).errorCode == ErrorCode.CANCEL) {
                    //主动取消不处理
                    return;
                }
                ResultException exception = ResultException.createResultException(response);
                // The same callback instance is re-executed on retry, so a second failure passes
                // through this onError again.
                if (autoRetryRequest(exception, request, isHttps, this)) {
                    return;
                }
                if (callBack != null) {
                    callBack.onError(exception.getToastCode(), exception);
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callBack != null) {
                    callBack.onFinish();
                }
            }
        });
    }

    /**
     * 添加参数
     *
     * @param request   请求
     * @param params    参数
     */
    private void addParams(Request request, Map<String, String> params) {
        // Global parameters from the config are always added first, even when params is null or
        // empty.
        request.params(config.getParams());
        if (params != null && !params.isEmpty()) {
            // The true flag tells OkGo to replace existing keys, so per-call values override
            // config defaults with the same key.
            request.params(params, true);
        }
    }

    /**
     * 添加头部
     *
     * @param request   请求
     * @param headers   头部
     */
    private void addHeaders(Request request, Map<String, String> headers) {
        // Null or empty maps add nothing; no duplicate checks are done here.
        if (headers == null || headers.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            request.headers(key, value);
        }
    }

    /**
     * 拼接参数
     *
     * @param request   请求
     * @param params    参数
     */
    private void packageParams(Request request, Map<String, Object> params) {
        // Config parameters are added first, and caller values are added after them.
        request.params(config.getParams());
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Null values are skipped, so the key is not sent at all.
                if (value == null) {
                    continue;
                }
                // Each value is passed by its runtime type. Types not listed here, such as Short
                // or Byte, are dropped without any error. A File is added only when the request is
                // a BodyRequest, which the multipart POST built in upload is.
                if (value instanceof String) {
                    request.params(key, (String) value);
                } else if (value instanceof Boolean) {
                    request.params(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    request.params(key, (Integer) value);
                } else if (value instanceof Float) {
                    request.params(key, (Float) value);
                } else if (value instanceof Double) {
                    request.params(key, (Double) value);
                } else if (value instanceof Long) {
                    request.params(key, (Long) value);
                } else if (value instanceof Character) {
                    request.params(key, (Character) value);
                } else if (value instanceof File && request instanceof BodyRequest) {
                    ((BodyRequest) request).params(key, (File) value);
                }
            }
        }
    }

    /**
     * 自动重试，只有在跳过https容错时才开启
     *
     * @param exception   异常
     * @param request   请求
     * @return 是否重试
     */
    private boolean autoRetryRequest(ResultException exception, Request request, boolean isHttps, Callback callback) {
        // Retries only when every condition holds: the request was HTTPS, the toast code is from
        // 1100 to 1199, and the config enables skipping HTTPS. For example, a code of 1150
        // retries, while 1200 or a plain-HTTP request goes straight to the caller. Once skip-HTTPS
        // is set on the shared ConfigManager, nothing in this class resets it, so later requests
        // see it too.
        if (exception != null
                && isHttps
                && exception.getToastCode() >= 1100
                && exception.getToastCode() < 1200
                && config.isEnableSkipHttps()) {
            //如果启用了忽略https请求，且框架划定了错误范围，对框架结果自动重试
            configManager.setSkipHttps(true);
            // If checkOkHttpClient returns true, no retry is made and false is returned, so the
            // error still reaches the caller.
            if (configManager.checkOkHttpClient(request, true)) {
                return false;
            }
            // Re-executes the same request object with the callback that reported the failure, and
            // returns true so that callback stays silent about this error.
            request.execute(callback);
            return true;
        }
        return false;
    }

    /**
     * 处理请求回调
     *
     * @param request   请求
     * @param isHttps   是否为https
     * @param callBack  请求回调
     */
    private void handleCallBack(@NonNull final Request request, final boolean isHttps, @Nullable final CallBack callBack) {
        // Every form and raw-body GET or POST is executed here and returns the body as a String.
        request.execute(new StringCallback() {

            @Override
            public void onCacheSuccess(Response<String> response) {
                // Runs when OkGo serves the response from cache, which depends on the cache mode;
                // a network result may still follow through onSuccess.
                super.onCacheSuccess(response);
                if (callBack != null) {
                    callBack.onCacheSuccess(response.body());
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (callBack != null) {
                    // The body string is passed on unchanged, and callers parse it themselves.
                    callBack.onSuccess(response.body());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Throwable throwable = response.getException();
                if (throwable != null
                        && throwable instanceof StreamResetException
                        && ((StreamResetException) throwable).errorCode == ErrorCode.CANCEL) {
                    //主动取消不处理
                    return;
                }
                ResultException exception = ResultException.createResultException(response);
                if (autoRetryRequest(exception, request, isHttps, this)) {
                    return;
                }
                if (callBack != null) {
                    callBack.onError(exception.getToastCode(), exception);
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callBack != null) {
                    callBack.onFinish();
                }
            }

        });
    }

    /**
     * 切换缓存模式
     *
     * @param cacheMode 自定义缓存模式
     * @return OkGo缓存模式
     */
    private CacheMode covert(com.syvinix.http.common.CacheMode cacheMode) {
        // Null means no override, and callers then leave the request's cache mode unchanged.
        if (cacheMode == null) {
            return null;
        }
        switch (cacheMode) {
            case DEFAULT:
                return CacheMode.DEFAULT;
            case NO_CACHE:
                return CacheMode.NO_CACHE;
            case IF_NONE_CACHE_REQUEST:
                return CacheMode.IF_NONE_CACHE_REQUEST;
            case FIRST_CACHE_THEN_REQUEST:
                return CacheMode.FIRST_CACHE_THEN_REQUEST;
            case REQUEST_FAILED_READ_CACHE:
                return CacheMode.REQUEST_FAILED_READ_CACHE;
        }
        // Reached only for a constant without a case above, which is treated the same as null.
        return null;
    }

    @Override
    public void cancelTag(@NonNull Object tag) {
        // Requests can run on either the plain client or the HTTPS client, so the tag is cancelled
        // on both, and a client that was never created is skipped.
        OkHttpClient client = ConfigManager.getInstance().getOkHttpClient();
        OkHttpClient sslClient = ConfigManager.getInstance().getOkHttpsClient();
        if (sslClient != null) {
            OkGo.getInstance().cancelTag(sslClient, tag);
        }
        if (client != null) {
            OkGo.getInstance().cancelTag(client, tag);
        }

    }

    @Override
    public void cancelAll() {
        // Like cancelTag, but cancels every call on both clients.
        OkHttpClient client = ConfigManager.getInstance().getOkHttpClient();
        OkHttpClient sslClient = ConfigManager.getInstance().getOkHttpsClient();
        if (sslClient != null) {
            OkGo.getInstance().cancelAll(sslClient);
        }
        if (client != null) {
            OkGo.getInstance().cancelAll(client);
        }
    }

    @Override
    public void clearCache() {
        // Clears OkGo's cache store, which affects every cache mode served from that store.
        CacheManager.getInstance().clear();
    }

    @Override
    public void release() {
        // Releases the shared ConfigManager singleton; this wrapper keeps its references to it
        // afterwards.
        ConfigManager.getInstance().release();
    }

}
