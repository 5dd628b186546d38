/*
 * Coarse error categories returned by ResultException.getJsCode: no network, request not received,
 * or server reached.
 */
package com.syvinix.http.okgoclient.constant;

public class JSCode {
    // 没网
    public static final int ERROR_CODE_NO_NET = -1;
    // 弱网，服务器未收到
    public static final int ERROR_CODE_ROUTE = -2;
    // 弱网，服务器已收到
    public static final int ERROR_CODE_SERVER = -3;
}
