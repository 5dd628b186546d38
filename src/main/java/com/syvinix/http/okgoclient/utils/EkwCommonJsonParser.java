/*
 * Extracts the "data" payload of a server JSON reply as a string, or turns an error reply into an
 * ErrorEntityException. Text that fails to parse as JSON is retried once after removing
 * HTML-tag-like text with a regex, so a second parse failure propagates as JSONException.
 */
package com.syvinix.http.okgoclient.utils;

import android.text.TextUtils;

import com.syvinix.http.okgoclient.exception.ErrorEntityException;
import com.syvinix.http.okgoclient.rx.entity.ErrorEntity;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的数据
 */

public class EkwCommonJsonParser {

    private static final String HTML_TAG = "<(S*?)[^>]*>.*?|<.*? />";

    /**
     * status为1且data为对象时抛出ErrorEntityException，否则返回data的内容
     *
     * @param json 内容
     * @return data字段的内容
     */
    public static String parse(String json) throws JSONException, ErrorEntityException {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException ex) {
            // Tag removal only helps when markup is the reason the parse failed; if the stripped
            // text is still not JSON, the retry below throws.
            json = Pattern.compile(HTML_TAG).matcher(json).replaceAll("");
            jsonObj = new JSONObject(json);
        }

        JSONObject data = jsonObj.optJSONObject("data");

        // A status of 1 with an object under "data" is treated as an error reply, not a success
        // payload.
        if (1 == jsonObj.optInt("status") && data != null) {
            int intent = data.optInt("intent");
            int intent1 = data.optInt("intend");
            // Missing keys read as 0, so the larger of the two wins: for example, intent absent
            // and intend 5 gives status 5.
            int status = intent > intent1 ? intent : intent1;
            String errorMsg = data.optString("error_msg");
            String errLog = data.optString("errlog");
            // optString returns "" for a missing key, so "errlog" is used whenever "error_msg" is
            // absent or empty.
            String msg = TextUtils.isEmpty(errorMsg) ? errLog : errorMsg;
            ErrorEntity errorEntity = new ErrorEntity(status, msg);
            throw new ErrorEntityException(errorEntity);
        }

        // Data is absent or not an object here: an array is returned serialized, and anything else
        // gives "".
        if (data == null) {
            //兼容{"data":[{"articleSubtitle":"","signupStatus":2005,"signupRemark":"</span>已取消活动</span>","hasSignup":false}],"status":1,"msg":"成功"}
            JSONArray dataArray = jsonObj.optJSONArray("data");
            if (dataArray != null) {
                return dataArray.toString();
            }
            return "";
        } else {
            return data.toString();
        }
    }
}
