/*
 * Reads one field from a JSON string, hiding errors: getInt yields -1 and getString an empty
 * string when the text is malformed or the key is missing.
 */
package com.selrarel.speech_eval_sdk;

import org.json.JSONException;
import org.json.JSONObject;

class JSONUtils {

  public static int getInt(String jsonStr, String key) {
    try {
      JSONObject obj = new JSONObject(jsonStr);
      return obj.getInt(key);
    } catch (JSONException e) {
      e.printStackTrace();
      return -1;
    }
  }

  public static String getString(String jsonStr, String key) {
    try {
      JSONObject obj = new JSONObject(jsonStr);
      return obj.getString(key);
    } catch (JSONException e) {
      return "";
    }
  }
}
