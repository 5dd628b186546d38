package com.syvinix.webplugins.config;

/**
 * 常量定义
 */
public class Constants {
    /**
     * js调用app时(客户端应答)使用的公共错误码
     */
    public static final int LOCAL_COMMON_CODE = -10000;
    /**
     * 平台
     */
    public static final String OS_PLATFORM = "Android";
    /**
     * 网络信号不好常量
     */
    public static final String ENGINE_WEAK_NETWORK_ERR = "网络信号不好";

    /**
     * 登录过期code码
     */
    public static final int LOGIN_EXPIRED = 10000;

    /**
     * 非法事件
     */
    public static final String ILLEGAL_EVENT_JSON = "illegal json";
    /**
     * 非法事件参数
     */
    public static final String ILLEGAL_EVENT_PARAMETER = "illegal parameter %s";
}
