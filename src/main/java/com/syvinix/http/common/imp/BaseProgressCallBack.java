/*
 * Adds an empty onProgress hook on top of the base callback and makes onCacheSuccess final, so
 * progress callbacks cannot react to cached results and always get the base's empty handling.
 */
package com.syvinix.http.common.imp;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.syvinix.http.common.interfaces.ProgressCallBack;

/**
 * <p>描述：带进度的请求回调基类</p>
 */
public abstract class BaseProgressCallBack extends BaseCallBack implements ProgressCallBack {

    @Override
    public final void onCacheSuccess(@NonNull String cacheResult) {
        super.onCacheSuccess(cacheResult);
    }

    @Override
    public void onSuccess(@NonNull String result) {
        super.onSuccess(result);
    }

    @Override
    public void onProgress(@FloatRange(from = 0, to = 1) float progress, long currentSize, long totalSize) {

    }
}
