package com.syvinix.http.okgoclient.constant;

/**
 * @description Status code by server.
 */
public class StatusCode {

    /**
     * Status code: success.
     */
    public static final int STATUS_SUCCESS = 0;
    /**
     * Status code: failed.
     */
    public static final int STATUS_FAILED = 1;
}
