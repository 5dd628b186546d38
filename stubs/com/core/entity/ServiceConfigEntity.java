// Stand-in for the Singsound SDK's service configuration (the entry server's app_config).
package com.core.entity;

public class ServiceConfigEntity {
    private GingerDynamicRouteBean gingerDynamicRoute;
    private GingerSdkBean gingerSdk;
    private GingerAppSdkBean gingerAppSdk;
    private String loggerEndpoint;

    public GingerDynamicRouteBean getGingerDynamicRoute() {
        return gingerDynamicRoute;
    }

    public void setGingerDynamicRoute(GingerDynamicRouteBean gingerDynamicRoute) {
        this.gingerDynamicRoute = gingerDynamicRoute;
    }

    public GingerSdkBean getGingerSdk() {
        return gingerSdk;
    }

    public void setGingerSdk(GingerSdkBean gingerSdk) {
        this.gingerSdk = gingerSdk;
    }

    public GingerAppSdkBean getGingerAppSdk() {
        return gingerAppSdk;
    }

    public void setGingerAppSdk(GingerAppSdkBean gingerAppSdk) {
        this.gingerAppSdk = gingerAppSdk;
    }

    public String getLoggerUrl() {
        return loggerEndpoint;
    }

    public void setLoggerEndpoint(String loggerEndpoint) {
        this.loggerEndpoint = loggerEndpoint;
    }

    /** log_level is read back as the reporting scale, force_renew as whether routing is renewed. */
    public static class GingerDynamicRouteBean {
        private int logLevel;
        private int forceRenew;

        public void setLogLevel(int logLevel) {
            this.logLevel = logLevel;
        }

        public int getScale() {
            return logLevel;
        }

        public void setForceRenew(int forceRenew) {
            this.forceRenew = forceRenew;
        }

        public int getOn() {
            return forceRenew;
        }
    }

    public static class GingerSdkBean {
        private int isAutoUploadCrashLog;
        private int logLevel;

        public void setIsAutoUploadCrashLog(int isAutoUploadCrashLog) {
            this.isAutoUploadCrashLog = isAutoUploadCrashLog;
        }

        public int getAutoUploadCrash() {
            return isAutoUploadCrashLog;
        }

        public void setLogLevel(int logLevel) {
            this.logLevel = logLevel;
        }
    }

    public static class GingerAppSdkBean {
        private int logLevel;

        public void setLogLevel(int logLevel) {
            this.logLevel = logLevel;
        }

        public int getScale() {
            return logLevel;
        }
    }
}
