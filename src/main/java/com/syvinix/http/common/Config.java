/*
 * Holds the settings for an okhttp3-based client: timeouts with their units, HTTPS and certificate
 * options, DNS, default headers and params, retry count, logging, cache mode and lifetime,
 * interceptors and an event listener factory. Callers fill a Config.Builder through chained
 * setters and call build(), which hands the builder to the private constructor. The constructor
 * copies each builder field across, substituting a default HttpsChecker when none was given.
 * Config itself only exposes getters. Maps and lists are passed by reference, not copied, so a
 * built Config and its builder share those collections.
 */
package com.syvinix.http.common;

import com.syvinix.http.common.imp.DefaultHttpsChecker;
import com.syvinix.http.common.interfaces.HttpsChecker;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;

import okhttp3.EventListener;
import okhttp3.Interceptor;

/**
 * 配置类。
 */
public class Config {
    /**
     * Default for all three timeouts; the Builder pairs it with DEFAULT_TIME_UNIT, so an untouched
     * builder yields 30 seconds each for connect, read and write.
     */
    public final static int DEFAULT_TIMEOUT = 30;
    public final static int MAX_RETRY = 2;
    /**
     * Negative sentinel used as the Builder's default cacheTime, so a Config built without
     * setCacheTime reports -1 from getCacheTime.
     */
    public final static long CACHE_NEVER_EXPIRE = -1;
    public final static TimeUnit DEFAULT_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * This initializer is always overwritten by the constructor, so getLogTag returns whatever the
     * builder held: its own "OkHttp" default, or any value passed to setLogTag, null included.
     */
    private String logTag = "OkHttp";
    private long connectTimeout;
    private TimeUnit connectTimeoutUnit;
    private long readTimeout;
    private TimeUnit readTimeoutUnit;
    private long writeTimeout;
    private TimeUnit writeTimeoutUnit;
    private boolean enableHttps;
    private InputStream cerInputStream;
    private boolean enableDns;
    private Map<String, String> headers;
    private Map<String, String> params;
    private int retryCount;
    private boolean enableSkipHttps;
    private boolean logEnable;
    private Level logLevel;
    private CacheMode cacheMode;
    private long cacheTime;
    private String folder;
    private HostnameVerifier hostnameVerifier;
    private HttpsChecker httpsChecker;
    /**
     * Both lists are the builder's own ArrayList instances, not copies; each stays null if the
     * matching add method was never called on the builder.
     */
    private List<Interceptor> interceptorList;
    private List<Interceptor> networkInterceptorList;
    private EventListener.Factory eventListenerFactory;
    @Deprecated
    private boolean enableGZip;

    public boolean isEnableGZip() {
        return enableGZip;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public InputStream getCerInputStream() {
        return cerInputStream;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public TimeUnit getConnectTimeoutUnit() {
        return connectTimeoutUnit;
    }

    public EventListener.Factory getEventListenerFactory() {
        return eventListenerFactory;
    }

    public String getFolder() {
        return folder;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public HttpsChecker getHttpsChecker() {
        return httpsChecker;
    }

    public List<Interceptor> getInterceptorList() {
        return interceptorList;
    }

    public Level getLogLevel() {
        return logLevel;
    }

    public String getLogTag() {
        return logTag;
    }

    public List<Interceptor> getNetworkInterceptorList() {
        return networkInterceptorList;
    }

    /**
     * Never returns null. When no params were set, a new empty HashMap is handed out on every
     * call, so entries put into it are not kept by this Config.
     */
    public Map<String, String> getParams() {
        return params == null ? new HashMap<String, String>() : params;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public TimeUnit getReadTimeoutUnit() {
        return readTimeoutUnit;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public TimeUnit getWriteTimeoutUnit() {
        return writeTimeoutUnit;
    }

    public boolean isEnableDns() {
        return enableDns;
    }

    public boolean isEnableHttps() {
        return enableHttps;
    }

    public boolean isEnableSkipHttps() {
        return enableSkipHttps;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    /**
     * Copies the builder field by field without copying collections, so headers, params and both
     * interceptor lists are shared with the builder; calling addInterceptor on the same builder
     * after build() appends to the list this Config already holds.
     */
    private Config(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.connectTimeoutUnit = builder.connectTimeoutUnit;
        this.readTimeout = builder.readTimeout;
        this.readTimeoutUnit = builder.readTimeoutUnit;
        this.writeTimeout = builder.writeTimeout;
        this.writeTimeoutUnit = builder.writeTimeoutUnit;
        this.enableHttps = builder.enableHttps;
        this.cerInputStream = builder.cerInputStream;
        this.enableDns = builder.enableDns;
        this.headers = builder.headers;
        this.params = builder.params;
        this.retryCount = builder.retryCount;
        this.enableSkipHttps = builder.enableSkipHttps;
        this.logEnable = builder.logEnable;
        this.logTag = builder.logTag;
        this.logLevel = builder.logLevel;
        this.cacheMode = builder.cacheMode;
        this.cacheTime = builder.cacheTime;
        this.folder = builder.folder;
        this.hostnameVerifier = builder.hostnameVerifier;
        // A null checker from the builder is replaced with whatever
        // DefaultHttpsChecker.getInstance() returns, so callers get that default unless the
        // builder supplied its own.
        if ((this.httpsChecker = builder.httpsChecker) == null) {
            this.httpsChecker = DefaultHttpsChecker.getInstance();
        }
        this.interceptorList = builder.interceptorList;
        this.networkInterceptorList = builder.networkInterceptorList;
        this.eventListenerFactory = builder.eventListenerFactory;
        this.enableGZip = builder.enableGZip;
    }

    /**
     * Mutable collector of settings. Each setter stores its argument as given, with no validation,
     * and returns this for chaining. Defaults are 30-second timeouts, the "OkHttp" tag, WARNING
     * log level, NO_CACHE, cacheTime CACHE_NEVER_EXPIRE, retryCount 0 and every boolean flag
     * false.
     */
    public static class Builder {
        private long connectTimeout = DEFAULT_TIMEOUT;
        private TimeUnit connectTimeoutUnit = DEFAULT_TIME_UNIT;
        private long readTimeout = DEFAULT_TIMEOUT;
        private TimeUnit readTimeoutUnit = DEFAULT_TIME_UNIT;
        private long writeTimeout = DEFAULT_TIMEOUT;
        private TimeUnit writeTimeoutUnit = DEFAULT_TIME_UNIT;
        private boolean enableHttps;
        private InputStream cerInputStream;
        private boolean enableDns;
        private Map<String, String> headers;
        private Map<String, String> params;
        private int retryCount;
        private boolean enableSkipHttps;
        private boolean logEnable;
        private String logTag = "OkHttp";
        private java.util.logging.Level logLevel = java.util.logging.Level.WARNING;
        /**
         * Requests bypass the cache by default; DEFAULT mode, which follows the server's cache
         * headers, has to be chosen explicitly with setCacheMode.
         */
        private CacheMode cacheMode = CacheMode.NO_CACHE;
        private long cacheTime = CACHE_NEVER_EXPIRE;
        private String folder;
        private HostnameVerifier hostnameVerifier;
        private HttpsChecker httpsChecker;
        private List<Interceptor> interceptorList;
        private List<Interceptor> networkInterceptorList;
        private EventListener.Factory eventListenerFactory;
        @Deprecated
        private boolean enableGZip;

        @Deprecated
        public Builder setEnableGZip(boolean enableGZip) {
            this.enableGZip = enableGZip;
            return this;
        }

        public Builder setCacheMode(CacheMode cacheMode) {
            this.cacheMode = cacheMode;
            return this;
        }

        public Builder setCacheTime(long cacheTime) {
            this.cacheTime = cacheTime;
            return this;
        }

        public Builder setCerInputStream(InputStream cerInputStream) {
            this.cerInputStream = cerInputStream;
            return this;
        }

        public Builder setEnableDns(boolean enableDns) {
            this.enableDns = enableDns;
            return this;
        }

        public Builder setEnableHttps(boolean enableHttps) {
            this.enableHttps = enableHttps;
            return this;
        }

        public Builder setEnableSkipHttps(boolean enableSkipHttps) {
            this.enableSkipHttps = enableSkipHttps;
            return this;
        }

        public Builder setFolder(String folder) {
            this.folder = folder;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        public Builder setHttpsChecker(HttpsChecker httpsChecker) {
            this.httpsChecker = httpsChecker;
            return this;
        }

        public Builder setLogEnable(boolean logEnable) {
            this.logEnable = logEnable;
            return this;
        }

        public Builder setLogLevel(java.util.logging.Level logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setLogTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * The list is created on the first call even when interceptor is null, so a null argument
         * leaves an empty list rather than null. Non-null interceptors are appended in call order,
         * and duplicates are kept.
         */
        public Builder addInterceptor(Interceptor interceptor) {
            if (interceptorList == null) {
                interceptorList = new ArrayList<>();
            }
            if (interceptor != null) {
                interceptorList.add(interceptor);
            }

            return this;
        }

        /**
         * Same lazy creation and null skipping as addInterceptor, but for the separate network
         * interceptor list.
         */
        public Builder addNetworkInterceptor(Interceptor interceptor) {
            if (networkInterceptorList == null) {
                networkInterceptorList = new ArrayList<>();
            }
            if (interceptor != null) {
                networkInterceptorList.add(interceptor);
            }

            return this;
        }

        /**
         * Value and unit are stored together without checks; a negative value or a null unit
         * passes through to the built Config unchanged.
         */
        public Builder connectTimeout(long timeout, TimeUnit unit) {
            connectTimeout = timeout;
            connectTimeoutUnit = unit;
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            readTimeout = timeout;
            readTimeoutUnit = unit;
            return this;
        }

        /**
         * Sets all three timeouts to one value by delegating to the per-kind setters. For example,
         * timeout(10, SECONDS) gives 10 seconds for connect, read and write. A later
         * connectTimeout, readTimeout or writeTimeout call overrides only its own pair.
         */
        public Builder timeout(long timeout, TimeUnit unit) {
            connectTimeout(timeout, unit);
            readTimeout(timeout, unit);
            writeTimeout(timeout, unit);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            writeTimeout = timeout;
            writeTimeoutUnit = unit;
            return this;
        }

        public Builder eventListenerFactory(EventListener.Factory eventListenerFactory) {
            this.eventListenerFactory = eventListenerFactory;
            return this;
        }

        /**
         * Can be called more than once; each call creates a new Config, but those Configs share
         * the builder's maps and lists.
         */
        public Config build() {
            return new Config(this);
        }
    }
}
