/*
 * Holds one shared setup for the OkGo-based client. init builds a plain OkHttpClient and, when the
 * Config enables HTTPS, a second client whose SSL socket factory comes from the configured
 * certificate stream. Both clients come from the same builder routine, so timeouts, DNS, logging,
 * gzip and interceptors match, and only the SSL setup differs. Before a request is sent,
 * checkOkHttpClient asks the configured HttpsChecker which client to attach, taking a static skip
 * flag into account. init must run before checkOkHttpClient, because that method reads config and
 * httpsChecker.
 */
package com.syvinix.http.okgoclient;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lzy.okgo.https.HttpsUtils;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.request.base.Request;
import com.syvinix.http.common.CacheMode;
import com.syvinix.http.common.Config;
import com.syvinix.http.common.interfaces.HttpsChecker;
import com.syvinix.http.okgoclient.dns.PodDns;
import com.syvinix.http.okgoclient.interceptor.ErrorInterceptor;
import com.syvinix.http.okgoclient.interceptor.GZipRequestInterceptor;
import com.syvinix.http.okgoclient.interceptor.NetworkInterceptor;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

/**
 * <p>描述：网络请求配置管理</p>
 */
public class ConfigManager {
    private Config config;
    private HttpsChecker httpsChecker;
    private NetworkInterceptor networkInterceptor;
    private Context context;
    /**
     * Static, so it is shared by every caller. It only has effect in checkOkHttpClient while the
     * Config also allows skipping.
     */
    private static boolean skipHttps = false;
    /**
     * http client
     */
    private OkHttpClient okHttpClient;
    /**
     * https client
     */
    private OkHttpClient okHttpsClient;


    private ConfigManager() {
    }

    /**
     * Created eagerly at class load, so getInstance always returns this same object.
     */
    private static final ConfigManager ourInstance = new ConfigManager();

    /**
     * Defaults are 2 retries, no caching, WARNING log color level, custom DNS and logging on, and
     * downloads placed in the app's external "download" directory.
     */
    public static Config getDefaultConfig(Context context) {
        Config config = new Config.Builder()
                .setRetryCount(2)
                .setCacheMode(CacheMode.NO_CACHE)
                .setLogLevel(Level.WARNING)
                .setEnableDns(true)
                .setLogEnable(true)
                .setFolder(context.getExternalFilesDir("download").getAbsolutePath())
                .build();
        return config;
    }

    /**
     * init calls this twice so both clients get identical settings. Application interceptors run
     * in the order added: logging, gzip, network check, error, then the Config's own list.
     */
    private OkHttpClient.Builder createOkHttpClientBuilder(@Nullable Config config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectTimeout(), config.getConnectTimeoutUnit())
                .readTimeout(config.getReadTimeout(), config.getReadTimeoutUnit())
                .writeTimeout(config.getWriteTimeout(), config.getWriteTimeoutUnit())
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .dns(config.isEnableDns() ? PodDns.INSTANCE : Dns.SYSTEM);
        if (config.isLogEnable()) {
            //日志拦截器(okGo封装自带)
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(config.getLogTag());
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);        //log打印级别，决定了log显示的详细程度
            loggingInterceptor.setColorLevel(config.getLogLevel());                //log颜色级别，决定了log在控制台显示的颜色
            builder.addInterceptor(loggingInterceptor);
        }
        //请求体gzip压缩
        if (config.isEnableGZip()) {
            builder.addInterceptor(new GZipRequestInterceptor());
        }
        // init creates this instance before building any client, so both clients share the same
        // NetworkInterceptor.
        builder.addInterceptor(networkInterceptor);
        builder.addInterceptor(new ErrorInterceptor());
        List<Interceptor> interceptorList = config.getInterceptorList();
        if (interceptorList != null && !interceptorList.isEmpty()) {
            for (Interceptor interceptor : interceptorList) {
                builder.addInterceptor(interceptor);
            }
        }
        List<Interceptor> networkInterceptorList = config.getNetworkInterceptorList();
        if (networkInterceptorList != null && !networkInterceptorList.isEmpty()) {
            for (Interceptor interceptor : networkInterceptorList) {
                builder.addNetworkInterceptor(interceptor);
            }
        }
        // Without a custom verifier, each check is delegated to the platform default
        // HttpsURLConnection verifier.
        if (config.getHostnameVerifier() != null) {
            builder.hostnameVerifier(config.getHostnameVerifier());
        } else {
            //使用系统默认的主机名校验
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
        }
        if (config.getEventListenerFactory() != null) {
            builder.eventListenerFactory(config.getEventListenerFactory());
        }
        return builder;
    }

    public void init(Context context, @NonNull Config config) {
        this.context = context;
        this.config = config;
        this.httpsChecker = config.getHttpsChecker();
        this.networkInterceptor = new NetworkInterceptor(context);
        // 使用系统默认证书校验
        okHttpClient = createOkHttpClientBuilder(config).build();
        // When HTTPS is disabled, okHttpsClient stays null. checkOkHttpClient returns early in
        // that case, so the null client is never attached.
        if (config.isEnableHttps()) {
            // 校验证书
            HttpsUtils.SSLParams sslParams2 = HttpsUtils.getSslSocketFactory(config.getCerInputStream());
            okHttpsClient = createOkHttpClientBuilder(config)
                    .sslSocketFactory(sslParams2.sSLSocketFactory, sslParams2.trustManager)
                    .build();
        }
    }

    /**
     * Only the shared network interceptor is released; both clients are left as they are.
     */
    public void release() {
        if (networkInterceptor != null) {
            networkInterceptor.release();
        }
    }

    /**
     * The static flag is set only when the current config allows skipping; otherwise nothing
     * changes.
     */
    public static void skipHttps() {
        ConfigManager instance = ConfigManager.getInstance();
        if (instance == null) {
            return;
        }
        Config confg = ConfigManager.getInstance().getConfig();
        if (confg != null && confg.isEnableSkipHttps()) {
            ConfigManager.getInstance().setSkipHttps(true);
        }
    }

    /**
     * Returns whether the HTTPS client was attached. Example: HTTPS enabled, skipping allowed and
     * the flag set; the default checker gets isHttps(true, true, url) and returns false, so the
     * request gets the plain client and false is returned. With HTTPS disabled, the request's
     * client is left untouched.
     */
    public boolean checkOkHttpClient(@NonNull Request request, boolean isHttpsUrl) {
        if (!config.isEnableHttps()) {
            return false;
        }
        boolean skipHttps = config.isEnableSkipHttps() && ConfigManager.skipHttps;
        isHttpsUrl = httpsChecker.isHttps(isHttpsUrl, skipHttps, request.getUrl());
        request.client(isHttpsUrl ? okHttpsClient : okHttpClient);
        return isHttpsUrl;
    }

    public static ConfigManager getInstance() {
        return ourInstance;
    }

    public Config getConfig() {
        return config;
    }

    public Context getContext() {
        return context;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public OkHttpClient getOkHttpsClient() {
        return okHttpsClient;
    }

    public boolean isSkipHttps() {
        return skipHttps;
    }

    /**
     * Writes the static field, so the change applies to every request checked from then on.
     */
    public void setSkipHttps(boolean skipHttps) {
        ConfigManager.skipHttps = skipHttps;
    }
}
