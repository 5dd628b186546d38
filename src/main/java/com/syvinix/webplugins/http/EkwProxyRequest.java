/*
 * Fields of one proxied request: target url, method type, success and fail strings, and extra
 * parameters.
 */
package com.syvinix.webplugins.http;

import java.util.HashMap;

public class EkwProxyRequest {

    public String url;
    public String type;
    public String success;
    public String fail;
    public HashMap<String, String> data;

}
