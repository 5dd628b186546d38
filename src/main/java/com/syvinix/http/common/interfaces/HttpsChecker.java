package com.syvinix.http.common.interfaces;

/**
 * <p>描述：https校验</p>
 */
public interface HttpsChecker {
    /**
     * <p>描述：检查是否https</p>
     * @return 是否执行https
     * @param isHttpsUrl 是否是https地址
     * @param isSkipHttps 是否需要跳过校验
     * @param url 请求地址
     */
    boolean isHttps(boolean isHttpsUrl, boolean isSkipHttps, String url);
}
