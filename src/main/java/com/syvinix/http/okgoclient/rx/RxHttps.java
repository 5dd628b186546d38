/*
 * Variant of RxHttp with its own singleton, whose one-shot flag defaults to true instead of false.
 */
package com.syvinix.http.okgoclient.rx;

import androidx.annotation.NonNull;

import com.lzy.okgo.request.base.Request;

public class RxHttps extends RxHttp {
    private static RxHttps instance;
    private static final boolean HTTPS_DEFAULT = true;

    public RxHttps() {
        super();
        isHttps = HTTPS_DEFAULT;
    }

    public static RxHttps getInstance() {
        if (instance == null) {
            instance = new RxHttps();
        }
        return instance;
    }

    /**
     * Overridden because the parent resets to its own private false default; this resets to true
     * after each request.
     */
    @Override
    public void checkOkHttpClient(@NonNull Request request) {
        configManager.checkOkHttpClient(request, isHttps);
        isHttps = HTTPS_DEFAULT;
    }
}
