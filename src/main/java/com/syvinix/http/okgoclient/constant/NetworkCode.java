package com.syvinix.http.okgoclient.constant;

/**
 * Status code by network.
 */
public class NetworkCode {

    /**
     * Toast code: default.
     */
    public static final int TOAST_CODE_DEFAULT = 0;
    /**
     * Network error: Http status code default.
     */
    public static final int HTTP_CODE_DEFAULT = 0;
    /**
     * Toast message: default.
     */
    public static final String TOAST_MESSAGE_DEFAULT = "网络异常，请检查网络设置后重试";

    /**
     * Network error: Http status message default.
     */
    public static final String HTTP_MESSAGE_DEFAULT = "FAILED";

    /**
     * Toast code: no network.
     */
    public static final int TOAST_CODE_NO_NET = -1;
    /**
     * Toast message: no network.
     */
    public static final String TOAST_MESSAGE_NO_NET = "网络异常，请检查网络设置后重试";

    /**
     * Toast code: HTTP/2 stream error.
     */
    public static final int TOAST_CODE_HTTP2_ERROR = 4000;
    /**
     * Toast message: HTTP/2 stream error.
     */
    public static final String TOAST_MESSAGE_HTTP2_ERROR = "网络异常，请检查网络设置后重试";

    /**
     * Toast code: under request urls of blocking.
     */
    public static final int TOAST_CODE_REQUEST_BLOCKED = 2200;
    /**
     * Toast message: under request urls of blocking.
     */
    public static final String TOAST_MESSAGE_REQUEST_BLOCKED = "网络异常，请检查网络设置后重试";

    /**
     * Toast code: data analysis exception.
     */
    public static final int TOAST_CODE_JSON_SYNTAX = 3000;
    /**
     * Toast message: data analysis exception.
     */
    public static final String TOAST_MESSAGE_JSON_SYNTAX = "遇到了一些小问题，请联系客服处理";

    /**
     * Toast code: server error.
     */
    public static final int TOAST_CODE_SERVER_ERROR = 2100;
    /**
     * Toast code: Server is upgrading.
     */
    public static final int TOAST_CODE_SERVER_UPGRADE = 2101;
    /**
     * Toast message: server error.
     */
    public static final String TOAST_MESSAGE_SERVER_ERROR = "当前网络忙，请稍后重试或联系客服";


    /**
     * 网络请求异常
     */
    public static final int TOAST_CODE_NETWORK_ERROR = 1200;
    /**
     * 网络请求异常
     */
    public static final String TOAST_MESSAGE_NETWORK_ERROR = "网络异常，请检查网络设置后重试";

    /**
     * 设备时间过早
     */
    public static final int TOAST_CODE_DEVICE_TIME_BEFORE_CERT_EXPIRY = 1101;
    /**
     * 设备时间过早
     */
    public static final String TOAST_MESSAGE_DEVICE_TIME_BEFORE_CERT_EXPIRY = "遇到了一些小问题，请联系客服处理";

    /**
     * 设备时间过晚
     */
    public static final int TOAST_CODE_DEVICE_TIME_AFTER_CERT_EXPIRY = 1102;
    /**
     * 设备时间过晚
     */
    public static final String TOAST_MESSAGE_DEVICE_TIME_AFTER_CERT_EXPIRY = "遇到了一些小问题，请联系客服处理";

    /**
     * 证书错误
     */
    public static final int TOAST_CODE_CERT_ERROR = 1100;
    /**
     * 证书错误
     */
    public static final String TOAST_MESSAGE_CERT_ERROR = "遇到了一些小问题，请联系客服处理";

}
