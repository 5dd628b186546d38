/*
 * Holds an error's numeric code, message and timestamp. The two-argument constructor fills only
 * code and message, so time stays 0 until setTime is called, and the errorMsg accessors read and
 * write the msg field.
 */
package com.web.old.fly.bean;

public class ErrorEntityNew {
    private int code;
    private String msg;
    private long time;

    public ErrorEntityNew() {
    }

    public ErrorEntityNew(int code, String errorMsg) {
        this.code = code;
        this.msg = errorMsg;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return msg;
    }

    public long getTime() {
        return time;
    }

    public void setCode(int status) {
        this.code = status;
    }

    public void setErrorMsg(String errorMsg) {
        this.msg = errorMsg;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // The output labels code as status and leaves time out.
        return "ErrorEntity{" +
                "status=" + code +
                ", errorMsg='" + msg + '\'' +
                '}';
    }
}
