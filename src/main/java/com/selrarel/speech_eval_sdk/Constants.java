/*
 * Assembles the service endpoints: one websocket URL for evaluation and HTTPS URLs for log upload,
 * activation and token creation. Each URL joins a scheme, a host chosen by
 * SpeechEval.Params.productionEnvironment, a port string that is always empty, and a fixed path.
 * The websocket, activation and token paths take their version segment from getVersion.
 */
package com.selrarel.speech_eval_sdk;

public class Constants {

    public static final boolean release = true;

    public static String getWsUrl(SpeechEval.LangType langType, SpeechEval.Mode mode) {
        // langType contributes getValue() while mode is joined through its toString. Both sit
        // between /soe/ and the version segment, and the path ends in /ws.
        return ws() + getBaseUrl() + getWsPort() + "/soe/" + langType.getValue() + "/" + mode + "/" + getVersion() + "/ws";
    }

    public static String getUploadUrl() {
        return https() + getBaseUrl() + getHttpPort() + "/log" + "/v1/upload";
    }

    public static String getActivateUrl() {
        return https() + getBaseUrl() + getHttpPort() + "/auth/" + getVersion() + "/activate";
    }

    public static String getTokenUrl() {
        return https() + getBaseUrl() + getHttpPort() + "/auth/" + getVersion() + "/createToken";
    }

    private static String getBaseUrl() {
        String baseUrl;
        if (SpeechEval.Params.productionEnvironment) {
            baseUrl = "api.eval-host.example";
        } else {
            baseUrl = "pre.api.eval-host.example";
        }
        return baseUrl;
    }

    private static String getHttpPort() {
        return release ? "" : "";
    }

    private static String getWsPort() {
        return release ? "" : "";
    }

    private static String https() {
        return release ? "https://" : "https://";
    }


    private static String ws() {
        return release ? "wss://" : "wss://";
    }

    public static String getVersion() {
        return "v2";
    }
}
