/*
 * Holds a parsed token response: status and message from the top level, plus a DataBean that
 * mirrors the "data" object. Auth.requestNewToken fills it through the setters, then reads status,
 * message and token to choose between error reporting and caching.
 */
package com.selrarel.speech_eval_sdk.auth;

@SuppressWarnings("unused")
public class Rsp {
    /**
     * Stays null when the response has no "data" key. It is set to an empty DataBean when "data"
     * is JSON null.
     */
    private DataBean data;
    private String message;
    private String status;

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public static class DataBean {
        private String appId;
        private String token;
        /**
         * Filled with getInt from the response, and compared in Auth with epoch seconds.
         */
        private int expireTime;
        private int currentTime;

        @Override
        public String toString() {
            return "DataBean{" +
                    "appId='" + appId + '\'' +
                    ", token='" + token + '\'' +
                    ", expireTime=" + expireTime +
                    ", currentTime=" + currentTime +
                    '}';
        }

        public String getAppId() {
            return appId;
        }

        public int getCurrentTime() {
            return currentTime;
        }

        public int getExpireTime() {
            return expireTime;
        }

        public String getToken() {
            return token;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setCurrentTime(int currentTime) {
            this.currentTime = currentTime;
        }

        public void setExpireTime(int expiredTime) {
            this.expireTime = expiredTime;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
