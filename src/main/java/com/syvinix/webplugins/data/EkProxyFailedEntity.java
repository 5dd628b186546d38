/*
 * Holds the result of a failed proxy request: a status plus a nested DataEntity with the server's
 * detail code, an error code and a message. When built from data alone, status keeps its default
 * of -1. Each ERROR_CODE_* constant pairs with an ERROR_MSG_* template that ends in a %d slot. For
 * example, String.format(ERROR_MSG_NO_NET, -1) gives the no-network text followed by -1 inside
 * full-width parentheses.
 */
package com.syvinix.webplugins.data;

public class EkProxyFailedEntity {

    /**
     * 网络未连接，请设置网络
     */
    public static final int ERROR_CODE_NO_NET = -1;

    /**
     * 网络连接不可用，请稍后再试
     */
    public static final int ERROR_CODE_ROUTE = -2;

    /**
     * 服务器连接不稳定，请稍候再试
     */
    public static final int ERROR_CODE_SERVER = -3;

    /**
     * 网络较差，无法连接到服务器
     */
    public static final int ERROR_CODE_CONNECT = -4;

    /**
     * 网络未连接，请设置网络
     */
    public static final String ERROR_MSG_NO_NET = "网络未连接，请设置网络（%d）";

    /**
     * 网络连接不可用，请稍后再试
     */
    public static final String ERROR_MSG_ROUTE = "网络连接不可用，请稍后再试（%d）";

    /**
     * 服务器连接不稳定，请稍候再试
     */
    public static final String ERROR_MSG_SERVER = "服务器连接不稳定，请稍候再试（%d）";

    /**
     * 网络较差，无法连接到服务器
     */
    public static final String ERROR_MSG_CONNECT = "网络较差，无法连接到服务器（%d）";

    /**
     * 错误码
     */
    private int status = -1;

    /**
     * 错误消息
     */
    private DataEntity data;

    /**
     * Only data is set here; status keeps its field default of -1.
     */
    public EkProxyFailedEntity(DataEntity data) {
        this.data = data;
    }

    public DataEntity getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Sets both values as given, with no checks on either.
     */
    public EkProxyFailedEntity(int status, DataEntity data) {
        this.status = status;
        this.data = data;
    }

    /**
     * Plain holder; its fields stay 0 or null until the setters fill them.
     */
    public static class DataEntity {
        /**
         * 服务器返回的详细错误码
         */
        private int detailCode;
        /**
         * 错误码
         */
        private int errCode;
        /**
         * 错误消息
         */
        private String errMsg;

        public int getDetailCode() {
            return detailCode;
        }

        public int getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public void setDetailCode(int detailCode) {
            this.detailCode = detailCode;
        }

        public void setErrCode(int errCode) {
            this.errCode = errCode;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }
    }
}
