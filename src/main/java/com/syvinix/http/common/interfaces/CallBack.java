package com.syvinix.http.common.interfaces;

import androidx.annotation.NonNull;

/**
 * <p>描述：请求回调</p>
 */
public interface CallBack {
    /**
     * <p>描述：请求开始</p>
     */
    void onStart();

    /**
     * <p>描述：请求成功 </p>
     *
     * @param result 请求结果
     */
    void onSuccess(@NonNull String result);

    /**
     * <p>描述：缓存成功 </p>
     *
     * @param cacheResult 缓存结果
     */
    void onCacheSuccess(@NonNull String cacheResult);

    /**
     * <p>描述：请求失败 </p>
     *
     * @param statusCode 请求码
     * @param throwable  异常
     */
    void onError(int statusCode, @NonNull Throwable throwable);

    /**
     * <p>描述：请求结束 </p>
     */
    void onFinish();
}
