/*
 * Turns engine data into JSON text. The overload is chosen by static type, so a JSONObject held as
 * Object goes through Gson rather than its own toString.
 */
package com.syvinix.utils;

import com.syvinix.dataparser.json.CommonJsonBuilder;

import org.json.JSONObject;

/**
 * JSON text of the engines' request beans, results and configurations.
 */
public class EngineJsonBuilder {
    public static String toJsonString(JSONObject json) {
        return json.toString();
    }

    public static String toJsonString(Object obj) {
        return CommonJsonBuilder.toJson(obj);
    }
}
