/*
 * Extracts the "data" member of a server JSON reply as text. A status of 1 with a data object
 * becomes a StatusOneException carrying a result code and a message. Text that fails to parse is
 * retried once after tag-like substrings are stripped.
 */
package com.syvinix.webplugins.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析返回的json，取出data字段；status为1时抛出StatusOneException
 */
public class EkwCommonJsonParser {

    /**
     * intent holds the larger of data.intent and data.intend; reason is error_msg, or errlog when
     * error_msg is empty.
     */
    public static class StatusOneException extends Exception {
        public int intent;
        public String reason;

        public StatusOneException(int intent, String reason) {
            super();
            this.intent = intent;
            this.reason = reason;
        }
    }

    private static final String HTML_TAG = "<(S*?)[^>]*>.*?|<.*? />";

    public static String parse(String json) throws JSONException, StatusOneException {

        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            // If the stripped text is still not valid JSON, that second JSONException reaches the
            // caller.
            Pattern p = Pattern.compile(HTML_TAG);
            Matcher m = p.matcher(json);
            String mRet = m.replaceAll("");

            jsonObject = new JSONObject(mRet);
        }

        JSONObject innerJo = jsonObject.optJSONObject("data");
        int status = jsonObject.optInt("status");
        if (status == 1 && innerJo != null) {
            int intent = innerJo.optInt("intent");
            int intend = innerJo.optInt("intend");

            // Missing fields read as 0 through optInt; for example, intent 0 and intend 3 give 3.
            int resultCode = intent > intend ? intent : intend;
            String errorMsg = innerJo.optString("error_msg");
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = innerJo.optString("errlog");
            }

            throw new StatusOneException(resultCode, errorMsg);
        }

        // When data is an array it is returned as JSON text, even with status 1; a missing, string
        // or number data member yields "".
        if (innerJo == null) {
            JSONArray ja = jsonObject.optJSONArray("data");
            return ja != null ? ja.toString() : "";
        }

        return innerJo.toString();
    }
}
