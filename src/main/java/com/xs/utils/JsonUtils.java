/*
 * Turns service JSON into entity objects and builds a request signature. parseBasicJson and
 * parseServiceConfigJson share getBasicJson to read string arrays. It yields an empty list for any
 * missing or non-array key, so callers get empty lists rather than nulls for absent endpoints.
 * getSignature merges three parameter objects, sorts their keys and hashes the joined key=value
 * string.
 */
package com.xs.utils;

import android.text.TextUtils;

import com.core.entity.BasicUrlsEntity;
import com.core.entity.GingerEndpointsEntity;
import com.core.entity.ServiceConfigEntity;
import com.core.entity.StaticGingerEndpointsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * A null glue_json_obj makes optJSONArray throw a NullPointerException, which the catch turns
	 * into an empty list; elements that getString rejects are skipped with a stack trace.
	 */
	private static ArrayList<String> getBasicJson(JSONObject glue_json_obj, String url_type) {
		if(TextUtils.isEmpty(url_type)) {
			return new ArrayList<>();
		}

		JSONArray jsonArray = null;
		try {
			jsonArray = glue_json_obj.optJSONArray(url_type);
		} catch (Exception e) {
			return new ArrayList<>();
		}

		if (null == jsonArray) {
			return new ArrayList<>();
		} else {
			ArrayList<String> urlArr = new ArrayList<>();
			for (int i=0; i<jsonArray.length(); i++) {
				try {
					urlArr.add(jsonArray.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return urlArr;
		}
	}

	public static String getSignature(JSONObject app_info, JSONObject audio_info, JSONObject request_info) {
		/* 签名字符串格式：所有参数按key字典序排列，拼接为 key=value&key=value，再取MD5 */
		String sig_value = "";
		try {
			JSONObject sigJson = new JSONObject();
			List<String> sigKey = new ArrayList<>();
			// Values are taken with optString, so numbers and nested objects are signed in their
			// string form.
			Iterator keys = app_info.keys();
			while(keys.hasNext()) {
				String key = (String) keys.next();
				Object value = app_info.optString(key);
				sigJson.put(key, value);
				sigKey.add(key);
			}
			Iterator keys1 = audio_info.keys();
			while(keys1.hasNext()) {
				String key1 = (String) keys1.next();
				Object value1 = audio_info.optString(key1);
				sigJson.put(key1, value1);
				sigKey.add(key1);
			}
			Iterator keys2 = request_info.keys();
			while(keys2.hasNext()) {
				String key2 = (String) keys2.next();
				Object value2 = request_info.optString(key2);
				sigJson.put(key2, value2);
				sigKey.add(key2);
			}

			StringBuilder sigJsonString = new StringBuilder();
			// A key present in more than one object is listed once per occurrence, but each time
			// with the value from request_info, then audio_info, then app_info, because later puts
			// overwrite earlier ones. Example: app_info {b:2} and audio_info {a:1} give "a=1&b=2".
			Collections.sort(sigKey);
			for(int j=0; j<sigKey.size();j++) {
				String object = sigKey.get(j);
				sigJsonString.append(object + "=" + sigJson.get(object).toString() + "&");
			}
			// Drops the trailing '&' left by the loop.
			sig_value = sigJsonString.toString().substring(0, sigJsonString.toString().length() - 1);
			LocalLog.w("param_ordered_string: " + sig_value);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If a JSONException interrupts the build, the empty starting string is hashed instead.
		return AiUtil.getMd5ByString(sig_value);
	}

	/**
	 * Returns null only when json itself is not valid JSON; a missing ginger_endpoints object
	 * still yields an entity with four empty lists.
	 */
	public static BasicUrlsEntity parseBasicJson(String json, boolean isControlDevice) {
		BasicUrlsEntity basicUrlsEntity = new BasicUrlsEntity();
		try {
			JSONObject base_json = new JSONObject(json);

			JSONObject glueBasicObj = base_json.optJSONObject("ginger_endpoints");
			GingerEndpointsEntity gingerEndpointsEntity = new GingerEndpointsEntity();
			gingerEndpointsEntity.setWs(getBasicJson(glueBasicObj, "ws"));
			gingerEndpointsEntity.setWss(getBasicJson(glueBasicObj, "wss"));
			gingerEndpointsEntity.setHttp(getBasicJson(glueBasicObj, "http"));
			gingerEndpointsEntity.setHttps(getBasicJson(glueBasicObj, "https"));
			basicUrlsEntity.setGingerEndpoints(gingerEndpointsEntity);

			// Static endpoints are read only for control devices; otherwise that field is never
			// set here.
			if(isControlDevice) {
				JSONObject glueFixObj = base_json.optJSONObject("static_ginger_endpoints");
				StaticGingerEndpointsEntity staticGingerEndpointsEntity = new StaticGingerEndpointsEntity();
				staticGingerEndpointsEntity.setWs(getBasicJson(glueFixObj, "ws"));
				staticGingerEndpointsEntity.setWss(getBasicJson(glueFixObj, "wss"));
				staticGingerEndpointsEntity.setHttp(getBasicJson(glueFixObj, "http"));
				staticGingerEndpointsEntity.setHttps(getBasicJson(glueFixObj, "https"));
				basicUrlsEntity.setStaticGingerEndpoints(staticGingerEndpointsEntity);
			}
			return basicUrlsEntity;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A missing app_config, or any section missing from it, leaves the matching fields unset, and
	 * optInt reads a missing or non-numeric key as 0. Returns null only for unparsable json.
	 */
	public static ServiceConfigEntity parseServiceConfigJson(String json) {
		ServiceConfigEntity serviceConfigEntity = new ServiceConfigEntity();
		try {
			JSONObject final_config_obj = new JSONObject(json);
			JSONObject app_config = final_config_obj.optJSONObject("app_config");
			if(app_config != null) {
				JSONObject ginger_dynamic_route_json = app_config.optJSONObject("ginger_dynamic_route");
				if(ginger_dynamic_route_json != null) {
					ServiceConfigEntity.GingerDynamicRouteBean gingerDynamicRouteBean = new ServiceConfigEntity.GingerDynamicRouteBean();
					gingerDynamicRouteBean.setLogLevel(ginger_dynamic_route_json.optInt("log_level"));
					gingerDynamicRouteBean.setForceRenew(ginger_dynamic_route_json.optInt("force_renew"));
					serviceConfigEntity.setGingerDynamicRoute(gingerDynamicRouteBean);
				}

				JSONObject ginger_sdk_json = app_config.optJSONObject("ginger_sdk");
				if(ginger_sdk_json != null) {
					ServiceConfigEntity.GingerSdkBean gingerSdkBean = new ServiceConfigEntity.GingerSdkBean();
					gingerSdkBean.setIsAutoUploadCrashLog(ginger_sdk_json.optInt("is_auto_upload_crash_log"));
					gingerSdkBean.setLogLevel(ginger_sdk_json.optInt("log_level"));
					serviceConfigEntity.setGingerSdk(gingerSdkBean);
				}

				JSONObject ginger_app_sdk_json = app_config.optJSONObject("ginger_app_sdk");
				if(ginger_app_sdk_json != null) {
					ServiceConfigEntity.GingerAppSdkBean gingerAppSdkBean = new ServiceConfigEntity.GingerAppSdkBean();
					gingerAppSdkBean.setLogLevel(ginger_app_sdk_json.optInt("log_level"));
					serviceConfigEntity.setGingerAppSdk(gingerAppSdkBean);
				}
				// 日志地址
				JSONObject logger_endpoints_json = app_config.optJSONObject("logger_endpoints");
				ArrayList<String> logger_url_arr = getBasicJson(logger_endpoints_json, "https");
				if(logger_url_arr != null && !logger_url_arr.isEmpty()) {
					serviceConfigEntity.setLoggerEndpoint("https://" + logger_url_arr.get(0));
				}
			}

			return serviceConfigEntity;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
