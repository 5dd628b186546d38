/*
 * Generic envelope parsed from JSON by field name; it has only getters, so its fields are set by
 * the parser.
 */
package com.syvinix.http.okgoclient.rx.entity;

/**
 * The server's envelope: {"status":0,"msg":"成功","data":{...}}; status 1 carries an ErrorEntity in
 * data.
 */
public class HttpResult<T> {
    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
