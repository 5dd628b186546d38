/*
 * Rewrites http URLs to point at a LAN host given as an IP, and holds static state for that mode:
 * the current LAN_IP and a list of URLs excluded by exact match. isLanMode is true whenever LAN_IP
 * passes checkIpValid, and resetLanStatus empties both the IP and the exclusions.
 */
package com.syvinix.webplugins.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面请求解析局域网ip
 */

public class LANHelper {

    private static final String TAG = "LANHelper";

    /**
     * Duplicates are allowed, and each argument to removeExcludeUrl removes only its first
     * occurrence.
     */
    private static List<String> excludes = new ArrayList<>();
    public static String LAN_IP;

    //是否为局域网模式
    public static boolean isLanMode() {
        return checkIpValid(LAN_IP);
    }

    //判断ip的有效性
    public static boolean checkIpValid(String lanIp) {
        return lanIp != null && lanIp.length() > 6;
    }

    //重置局域网解析状态
    public static void resetLanStatus() {
        LAN_IP = "";
        clearExcludes();
    }

    //这里url要精确地匹配
    public static void addExcludeUrl(String... urls) {
        Collections.addAll(excludes, urls);
    }

    public static void removeExcludeUrl(String... urls) {
        for (String url : urls) {
            excludes.remove(url);
        }
    }

    public static void clearExcludes() {
        excludes.clear();
    }


    public static boolean containsUrl(String url) {
        return excludes.contains(url);
    }


    /**
     * A "url" member is rewritten without params; only when "url" is absent is a "src" member
     * rewritten, and then with params. Non-http values and invalid JSON return jsData unchanged.
     */
    public static String getLanString(String jsData, String ip, Map<String, String> params) {
        try {
            JSONObject jsonObject = new JSONObject(jsData);
            String srcValue = null;
            boolean isUrl = false;
            if (jsonObject.has("url")) {
                srcValue = jsonObject.optString("url");
            } else if (jsonObject.has("src")) {
                isUrl = true;
                srcValue = jsonObject.optString("src");
            }
            if (srcValue != null && srcValue.startsWith("http")) {
                if (isUrl) {
                    jsonObject.put("src", getLanUrl(srcValue, ip, params));
                } else {

                    jsonObject.put("url", getLanUrl(srcValue, ip));

                }

                jsData = jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsData;
    }

    public static String getLanUrl(String url, String ip) {
        return getLanUrl(url, ip, null);
    }

    /**
     * 获取局域网url
     */
    public static String getLanUrl(String url, String ip, Map<String, String> params) {
        if (url == null) {
            return "";
        }

        // Nothing changes when the URL already contains the IP or any "192.168." text.
        if (url.startsWith("http") && checkIpValid(ip)
                && !url.contains(ip) && !url.contains("192.168.")) {
            //非完整http地址，本地地址不生效
            int tempIndex = url.indexOf("://") + 3;

            int index = url.indexOf("/", tempIndex);
            if (index < 0) {
                return url;
            }

            url = String.format("http://%s%s", ip, url.substring(index));

            if (params != null && params.size() > 0) {
                StringBuilder sb = new StringBuilder(url);
                // The first param is joined with "?" unless the URL already has a query, and later
                // ones with "&"; keys and values are not encoded, so "/p" with {k=v} gives
                // "/p?k=v".
                boolean isFirst = !url.contains("?");
                if (isFirst) {
                    sb.append("?");
                }
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (!isFirst) {
                        sb.append("&");
                    }
                    sb.append(entry.getKey())
                            .append("=")
                            .append(entry.getValue());
                    isFirst = false;
                }
                url = sb.toString();
            }
        }

        return url;
    }
}
