/*
 * Gives every CallBack event an empty body, so a subclass overrides only the events it cares
 * about, such as onSuccess or onError, and silently ignores the rest.
 */
package com.syvinix.http.common.imp;

import androidx.annotation.NonNull;

import com.syvinix.http.common.interfaces.CallBack;

/**
 * <p>描述：请求回调基类</p>
 */
public abstract class BaseCallBack implements CallBack {
    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(@NonNull String result) {

    }

    @Override
    public void onCacheSuccess(@NonNull String result) {

    }

    @Override
    public void onError(int statusCode, @NonNull Throwable throwable) {

    }

    @Override
    public void onFinish() {

    }
}
