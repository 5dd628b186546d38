/*
 * Generic holder for an API response's code, message and data payload, exposed read-only through
 * getters.
 */
package com.web.old.fly.bean;

/**
 * 接口返回的统一结构 {code, msg, data}
 */
public class HttpResultNew<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
