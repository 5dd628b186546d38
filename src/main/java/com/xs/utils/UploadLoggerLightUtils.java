/*
 * Posts small JSON event messages to a logging endpoint on a cached thread pool. The messages
 * cover route results, route errors, SDK process messages and task ids. newInstance must run
 * before getInstance returns anything but null. setServiceConfigEntity supplies a remote config
 * that can replace the endpoint base, and its scale values decide which messages are sent. Each
 * request URL carries the app key, user id, device id, warrant id and the current time in
 * milliseconds. Until a config is set, route errors are sent whenever one is built; after that
 * they need a route scale of 3 or 4.
 */
package com.xs.utils;

import android.os.StrictMode;
import android.text.TextUtils;

import com.core.entity.ServiceConfigEntity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadLoggerLightUtils {
    private static final String TAG = "UploadLoggerLightUtils";
    private static final String mDefaultLoggerUrl = "https://log.client.example/bus";
    /**
     * Null until newInstance is called; each call replaces it.
     */
    private static UploadLoggerLightUtils instace;
    private ServiceConfigEntity mServiceConfig;
    private String mWarrantId;
    private String mAppKey;
    private String mDeviceId;
    private String mUsertId;
    /**
     * A cached pool, so each sendMsg runs on a pooled thread and the caller is not blocked.
     */
    private ExecutorService mExecutorService = Executors.newCachedThreadPool();
    /**
     * True until setServiceConfigEntity is called, which sets it to false.
     */
    private boolean isDefaultBySendErrMsg = true;

    private UploadLoggerLightUtils(String appkey, String deviceId, String warrantId) {
        mAppKey = appkey;
        mDeviceId = deviceId;
        // Goes through the setter so that a null or empty warrant id is stored as an empty string.
        setWarrantId(warrantId);
    }


    /**
     * Builds a fresh query string on every call, so t reflects the send time. For example, a
     * config logger URL "X" gives "X?eid=...", while a missing config or empty URL falls back to
     * the default base.
     */
    private String getLoggerUrl() {
        String strTemplate = "?eid=59&est=59&applicationId=%s&client_type=app&user_id=%s&device_id=%s&warrant_id=%s&t=%s";
        // mUsertId stays null until setUsertId is called, and String.format writes it as "null".
        String paramConfig = String.format(strTemplate, mAppKey, mUsertId, mDeviceId, mWarrantId, String.valueOf(System.currentTimeMillis()));
        if (mServiceConfig != null) {
            String loggerUrl = mServiceConfig.getLoggerUrl();
            if (!TextUtils.isEmpty(loggerUrl)) {
                return loggerUrl + paramConfig;
            }
        }
        return mDefaultLoggerUrl + paramConfig;
    }

    /**
     * Returns null if building the JSON fails; every caller then skips sending.
     */
    private JSONObject getRoutErrMsg(String url, String err) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", url);
            jsonObject.put("platform", "android");
            jsonObject.put("err", err);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    private JSONObject getRoutResultMsg(String url, String result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", url);
            jsonObject.put("platform", "android");
            jsonObject.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    private JSONObject getSDKProcessMsg(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", msg);
            jsonObject.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    public static synchronized void newInstance(String appkey, String deviceId, String warrantId) {
        instace = new UploadLoggerLightUtils(appkey, deviceId, warrantId);
    }

    public static synchronized UploadLoggerLightUtils getInstance() {
        return instace;
    }

    public ServiceConfigEntity getServiceConfigEntity() {
        return mServiceConfig;
    }

    public boolean isAutoUploadCrash() {
        // True only when the config and its SDK sub-bean both exist and the auto-upload flag
        // equals 1.
        if (mServiceConfig != null && mServiceConfig.getGingerSdk() != null && mServiceConfig.getGingerSdk().getAutoUploadCrash() == 1) {
            return true;
        }
        return false;
    }

    /**
     * 发送日志消息
     */
    public void sendMsg(final JSONObject jsonObject) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The URL is built inside the task, so it uses the config and ids current when
                    // the task runs.
                    String loggerUrl = getLoggerUrl();
                    URL url = new URL(loggerUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000); //连接超时单位ms
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Accept-Charset", "utf-8");
                    connection.setRequestProperty("ContentType", "utf-8");
                    connection.setRequestProperty("Content-Type", "application/json"); //设置请求的头
                    StrictMode.ThreadPolicy policy;
                    policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    //DataOutputStream向服务器写入请求数据
                    // getOutputStream获取向服务器写入数据的输出流
                    DataOutputStream out = new DataOutputStream
                            (connection.getOutputStream());
                    // String.valueOf turns a null object into the text "null". The bytes use the
                    // platform default charset.
                    out.write(String.valueOf(jsonObject).getBytes());
                    out.flush();
                    out.close();
                    int responseCode = connection.getResponseCode(); //获取请求服务器返回响应码
                    // On a 200 reply the body is read line by line into response. All exceptions
                    // in the task are caught and printed only.
                    if (responseCode == 200) {
                        //getInputStream()获取从服务器返回数据的输入流
                        //获取服务器返回的消息
                        InputStreamReader in = new InputStreamReader
                                (connection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(in);
                        String line;
                        String response = "";
                        while ((line = bufferedReader.readLine()) != null) {
                            response += line + "\n";
                        }
                        in.close();
                        connection.disconnect(); //关闭http连接
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends only when a config with a dynamic-route bean exists and that bean's scale is exactly
     * 4.
     */
    public void sendRoutResultMsg(String url, String result) {
        if (mServiceConfig == null) {
            return;
        }
        ServiceConfigEntity.GingerDynamicRouteBean dynamicRouteBean = mServiceConfig.getGingerDynamicRoute();
        if (dynamicRouteBean == null) {
            return;
        }
        JSONObject jsonObject = getRoutResultMsg(url, result);
        if (jsonObject == null) {
            return;
        }
        if (dynamicRouteBean.getScale() == 4) {
            sendMsg(jsonObject);
        }
    }

    /**
     * 上报动态路由错误
     */
    public void sendRouteErrMsg(String url, String err) {
        final JSONObject jsonObject = getRoutErrMsg(url, err);
        if (jsonObject == null) {
            return;
        }
        // Without a config, every route error that builds is sent. With a config, the route scale
        // must be 3 or 4, and a missing route bean sends nothing.
        if (isDefaultBySendErrMsg) {
            sendMsg(jsonObject);
        } else {
            if (mServiceConfig != null) {
                ServiceConfigEntity.GingerDynamicRouteBean dynamicRouteBean = mServiceConfig.getGingerDynamicRoute();
                if (dynamicRouteBean == null) {
                    return;
                }
                int scale = dynamicRouteBean.getScale();
                if (scale == 3 || scale == 4) {
                    sendMsg(jsonObject);
                }
            }
        }
    }

    /**
     * 上报SDK异常流程
     *
     * @param msg 异常信息
     */
    public void sendSDKProcessMsg(String msg) {
        // Requires the config's app SDK bean and sends only when its scale is 4.
        if (mServiceConfig == null) {
            return;
        }
        ServiceConfigEntity.GingerAppSdkBean appSdkBean = mServiceConfig.getGingerAppSdk();
        if (appSdkBean == null) {
            return;
        }
        JSONObject jsonObject = getSDKProcessMsg(msg);
        if (jsonObject == null) {
            return;
        }
        if (appSdkBean.getScale() == 4) {
            sendMsg(jsonObject);
        }
    }

    /**
     * 上报task_id
     *
     * @param errorId 任务id
     */
    public void sendTaskIdMsg(String errorId) {
        // Reuses the SDK process message shape, so the id travels in the "msg" field. It is sent
        // with no config or scale check.
        JSONObject taskJSONObject = getSDKProcessMsg(errorId);
        if (taskJSONObject == null) {
            return;
        }
        sendMsg(taskJSONObject);
    }

    /**
     * Switches sendRouteErrMsg from always sending to the scale check, even when the given config
     * is null.
     */
    public void setServiceConfigEntity(ServiceConfigEntity serviceConfigEntity) {
        mServiceConfig = serviceConfigEntity;
        isDefaultBySendErrMsg = false;
    }

    public void setUsertId(String userId) {
        // Stores null or empty as an empty string so the query parameter is never "null".
        mUsertId = TextUtils.isEmpty(userId) ? "" : userId;
    }

    public void setWarrantId(String WarrantId) {
        mWarrantId = TextUtils.isEmpty(WarrantId) ? "" : WarrantId;
    }
}
