/*
 * Gson model for a server error, holding a status code and a message, each accepted under several
 * JSON keys.
 */
package com.syvinix.http.okgoclient.rx.entity;

import com.google.gson.annotations.SerializedName;

public class ErrorEntity {

    /**
     * Filled from "state", or from "intent" or "intend" when those keys appear instead; stays 0 if
     * none is present.
     */
    @SerializedName(value = "state", alternate = {"intent", "intend"})
    private int status;


    /**
     * Read from "msg", "errlog" or "error_msg"; null if none is present.
     */
    @SerializedName(value = "msg", alternate = {"errlog", "error_msg"})
    private String errorMsg;

    public ErrorEntity() {
    }

    public ErrorEntity(int status, String errorMsg) {
        this.status = status;
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getStatus() {
        return status;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ErrorEntity{" +
                "status=" + status +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
