/*
 * Obtains a service token for an appId and caches the raw token response JSON through SpUtils,
 * under keys built from appId and from LangType. getToken classifies the cached entry with
 * isTokenExpired and then replays the cache through getCacheToken, fetches a new token through
 * requestNewToken, or does both when fewer than three days remain. requestNewToken checks its
 * parameters and connectivity, then posts an HMAC-SHA1 signature over appId and a seconds
 * timestamp. On a network failure it waits three seconds and calls itself again according to a
 * retry count. The static updateToken helpers wrap a one-off Auth and adapt its Callback to
 * UpdateTokenListener.
 */
package com.selrarel.speech_eval_sdk.auth;

import android.content.Context;
import android.util.Base64;

import com.selrarel.speech_eval_sdk.Constants;
import com.selrarel.speech_eval_sdk.ErrorCodes;
import com.selrarel.speech_eval_sdk.HttpUtils;
import com.selrarel.speech_eval_sdk.SpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class Auth {
    private final String appId;
    private final String appSecret;
    /**
     * Second cache-key suffix: isTokenExpired treats a blank entry under this key as expired, and
     * each successful fetch writes the same JSON under it.
     */
    private final String LangType;

    public Auth(String appId, String appSecret, String LangType) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.LangType = LangType;
    }

    /**
     * True for null and for strings that are only whitespace, so "  " counts as absent.
     */
    private boolean empty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Delivers the cached JSON and its data.token with isCache true. When nothing is cached, or
     * the JSON lacks data.token, the callback is not called at all, so the caller gets neither
     * onGetToken nor onError.
     */
    private void getCacheToken(Context ctx, String appId, Callback callback) {
        String tokenJson = SpUtils.getString(ctx, "soe-token-json-" + appId);

        if (tokenJson != null && !empty(tokenJson)){
            try {
                JSONObject jsonObject = new JSONObject(tokenJson);
                callback.onGetToken(tokenJson, jsonObject.getJSONObject("data").getString("token"), true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Signs "appId=<id>&timestamp=<seconds>" with the secret. Base64.DEFAULT appends a newline,
     * hence the trim. A 20-byte HMAC-SHA1 encodes to 28 characters, which is under the
     * 76-character wrap.
     */
    private String getSignature(String appId, long timestamp, String appSecret) {
        String tpl = "appId=" + appId + "&timestamp=" + timestamp;
        byte[] rawHmac = HmacSha1Signature.calculateRFC2104HMAC(tpl, appSecret);
        return Base64.encodeToString(rawHmac, Base64.DEFAULT).trim();
    }

    /**
     * Returns data.expireTime from the cached JSON, the same value isTokenExpired compares with
     * epoch seconds. It returns 0 when nothing is cached or the JSON cannot be read.
     */
    public long getTokenExpireTime(Context ctx) {
        String token = SpUtils.getString(ctx, "soe-token-json-" + appId);

        if (token == null || token.trim().isEmpty())
            return 0;
        else {
            try {
                JSONObject jsonObject = new JSONObject(token);
                return jsonObject.getJSONObject("data").getLong("expireTime");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Compares the current epoch seconds with expireTime. For expireTime 1,000,000 the warning
     * window starts at 1,000,000 - 259,200 = 740,800: at 740,799 the result is UNEXPIRED, at
     * 999,999 it is ABOUT_TO_EXPIRE, and from 1,000,000 on it is EXPIRED.
     */
    private ExpireType isTokenExpired(Context context) {
        String token = SpUtils.getString(context, "soe-token-json-" + appId);
        String token2 = SpUtils.getString(context, "soe-token-json-" + LangType);

        // A missing or blank entry under either key counts as expired, which forces a network
        // fetch.
        if (token == null || token.trim().isEmpty() || (token2.trim().isEmpty())) {
            return ExpireType.EXPIRED;
        }

        long timestamp = System.currentTimeMillis() / 1000;
        try {
            JSONObject jsonObject = new JSONObject(token);
            JSONObject data = jsonObject.getJSONObject("data");
            long expireTime = data.getLong("expireTime");

            if (timestamp >= expireTime)
                return ExpireType.EXPIRED;
            else if (timestamp >= (expireTime - 3 * 24 * 60 * 60)) // 剩余3天即返回 ABOUT_TO_EXPIRE
                return ExpireType.ABOUT_TO_EXPIRE;
            else return ExpireType.UNEXPIRED;
        } catch (JSONException e) {
            // Cached JSON that cannot be parsed, or that lacks data.expireTime, also counts as
            // expired.
            return ExpireType.EXPIRED;
        }
    }

    /**
     * retryTimes n > 0 allows n more attempts after a failure, and 0 reports errTokenTimeout after
     * the next failure. For example, getToken passes 2, so there are up to three attempts about
     * three seconds apart. -1 is the background mode handled in onFailure.
     */
    private void requestNewToken(final Context ctx, final String appId, String appSecret, String LangType, int retryTimes, OnGetToken callback) {
        // These checks report through the callback synchronously and send no request.
        if (empty(appId) || empty(appSecret)) {
            ErrorCodes.ErrorCode error = ErrorCodes.errOnlineParamAbsent;
            callback.onError(error.getCode(), error.getMsg() + ":appId/appSecret不能为空");
            return;
        }

        if (!HttpUtils.hasInternetPermission(ctx)) {
            ErrorCodes.ErrorCode error = ErrorCodes.errLackInternetPermission;
            callback.onError(error.getCode(), error.getMsg());
            return;
        }

        if (!HttpUtils.isConnectedToInternet(ctx)) {
            ErrorCodes.ErrorCode error = ErrorCodes.errNoInternetConnection;
            callback.onError(error.getCode(), error.getMsg());
            return;
        }

        // The same seconds value goes into the body and into the signed string, so the two always
        // match.
        long timestamp = System.currentTimeMillis() / 1000;
        JSONObject headers = new JSONObject();
        try {
            headers.put("sdk", "android");
            headers.put("timestamp", timestamp);
            headers.put("signature", getSignature(appId, timestamp, appSecret));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The request goes to the token URL with "/" plus appId appended, and its JSON body
            // holds sdk, timestamp and signature.
            HttpUtils.postJson(Constants.getTokenUrl() + "/" + appId, headers.toString(), null,  new okhttp3.Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    try {
                        // The sleep runs on the thread that delivers onFailure and blocks it for
                        // three seconds before the retry.
                        Thread.sleep(3000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    // Each retry goes back through requestNewToken, so it re-runs the checks and
                    // signs with a fresh timestamp.
                    if (retryTimes > 0) {
                        requestNewToken(ctx, appId, appSecret, LangType, retryTimes - 1, callback);
                    } else if (retryTimes == -1) {
                        // 后台刷新：旧token仍可用时持续重试，过期后改为有限次重试
                        ExpireType expired = isTokenExpired(ctx);
                        // In -1 mode retries continue every three seconds for as long as the cache
                        // reads as unexpired. Once the cached token expires, the mode switches to
                        // a count of 2, and errTokenTimeout then reaches the callback after three
                        // more failures.
                        if (expired == ExpireType.EXPIRED)
                            requestNewToken(ctx, appId, appSecret, LangType, 2, callback);
                        else requestNewToken(ctx, appId, appSecret, LangType, retryTimes, callback);
                    } else {
                        ErrorCodes.ErrorCode error = ErrorCodes.errTokenTimeout;
                        callback.onError(error.getCode(), error.getMsg());
                    }
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    Rsp rsp = new Rsp();
                    // The body is read once. The same text is parsed here and later stored
                    // verbatim.
                    String json = response.body().string();

                    // The body and its token are cached only after the status reads as success,
                    // so an error response leaves the cached ones in place.

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        rsp.setStatus(status);
                        rsp.setMessage(message);

                        Rsp.DataBean data = new Rsp.DataBean();
                        if (jsonObject.has("data")) {
                            // A JSON null data field prints as "null". The DataBean then stays
                            // empty, and a success status saves a null token.
                            if (!jsonObject.get("data").toString().equals("null")) {
                                JSONObject o = jsonObject.getJSONObject("data");
                                data.setAppId(o.getString("appId"));
                                data.setToken(o.getString("token"));
                                data.setExpireTime(o.getInt("expireTime"));
                                data.setCurrentTime(o.getInt("currentTime"));
                            }
                            rsp.setData(data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // "00000" means success. Known failure codes get a local message, and other
                    // codes keep the server's text. If status could not be read, onError reports
                    // errTokenError.
                    if (!"00000".equals(rsp.getStatus())) {
                        if (rsp.getStatus() != null) {
                            switch (rsp.getStatus()) {
                                case "11011":
                                    rsp.setMessage(ErrorCodes.errTokenSignature.getMsg());
                                    break;
                                case "11012":
                                    rsp.setMessage(ErrorCodes.errTokenAppIdDisabled.getMsg());
                                    break;
                                case "11013":
                                    rsp.setMessage(ErrorCodes.errTokenAppIdError.getMsg());
                                    break;
                                case "11014":
                                    rsp.setMessage(ErrorCodes.errTokenError.getMsg());
                                    break;
                                case "11015":
                                    rsp.setMessage(ErrorCodes.errTokenInvalidTime.getMsg());
                                    break;
                            }

                            callback.onError(rsp.getStatus(), rsp.getMessage());
                        } else {
                            ErrorCodes.ErrorCode error = ErrorCodes.errTokenError;
                            callback.onError(error.getCode(), error.getMsg());
                        }
                    } else {
                        // The token alone goes under "soe-token-", and the full JSON goes under
                        // both "soe-token-json-" keys that isTokenExpired reads. The writes finish
                        // before onGetToken runs, so a getToken call made from the callback sees
                        // the new entry.
                        SpUtils.save(ctx, "soe-token-" + appId, rsp.getData().getToken());
                        SpUtils.save(ctx, "soe-token-json-" + appId, json);
                        SpUtils.save(ctx, "soe-token-json-" + LangType, json);
                        callback.onGetToken(json, rsp.getData().getToken());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null callback prints a message and returns without reading or requesting anything.
     * forceRefresh skips the cache and always fetches.
     */
    public void getToken(Context ctx, boolean forceRefresh, Callback callback) {
        if(callback == null){
            System.err.println("请传入callback.");
            return;
        }

        ExpireType expired = isTokenExpired(ctx);

        if(forceRefresh) expired = ExpireType.EXPIRED;

        switch (expired) {
            case UNEXPIRED:             // token未过期，获取本地缓存直接返回
                getCacheToken(ctx, appId, callback);
                break;
            case EXPIRED:               // token已过期，请求云端继续获取最新token并保存本地后返回
                // A count of 2 gives at most three attempts before errTokenTimeout reaches the
                // caller.
                requestNewToken(ctx, appId, appSecret, LangType, 2, new OnGetToken() {
                    @Override
                    public void onGetToken(String rawJson, String token) {
                        callback.onGetToken(rawJson, token, false);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        callback.onError(code, msg);
                    }
                });
                break;
            case ABOUT_TO_EXPIRE:
                // token即将过期，返回本地旧token的同时请求云端获取新token保存本地
                getCacheToken(ctx, appId, callback);
                requestNewToken(ctx, appId, appSecret, LangType, -1, new OnGetToken() {
                    @Override
                    public void onGetToken(String rawJson, String token) {
                        callback.onGetToken(rawJson, token, false);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // 即将过期情况下请求新token失败，啥也不做，使用旧token
                    }
                });
                break;
        }
    }

    /**
     * This overload always forces a network refresh.
     */
    public static void updateToken(final Context ctx, final String appId, final String secret, final String LangType, final UpdateTokenListener callback) {
        updateToken(ctx, appId, secret, LangType, true, callback);
    }

    /**
     * Builds a new Auth on each call. The cache is shared through the SpUtils keys, so separate
     * calls with the same appId see each other's entries. onResult receives the raw JSON and the
     * isCache flag, and the token string is dropped.
     */
    public static void updateToken(final Context ctx, final String appId, final String secret, final String LangType, boolean forceRefresh, final UpdateTokenListener callback) {
        Auth auth = new Auth(appId, secret, LangType);
        auth.getToken(ctx, forceRefresh, new Auth.Callback() {
            @Override
            public void onGetToken(String rawJson, String token, boolean isCache) {
                if(callback == null){
                    return;
                }

                callback.onResult(rawJson, isCache);
            }

            @Override
            public void onError(String code, String msg) {
                if(callback == null){
                    return;
                }

                callback.onError(code, msg);
            }
        });
    }

    /**
     * isCache is true only for replays from storage and false for freshly fetched tokens.
     */
    public interface Callback {
        void onGetToken(String rawJson, String token, boolean isCache);
        void onError(String code, String msg);
    }

    public interface UpdateTokenListener {
        void onResult(String event, boolean isCache);
        void onError(String code, String msg);
    }

    public enum ExpireType {
        UNEXPIRED,      // 未过期
        EXPIRED,        // 已过期
        ABOUT_TO_EXPIRE // 即将过期，可以继续使用，自动返回旧token同时请求新token新好
    }

    /**
     * Internal two-argument callback used by requestNewToken; getToken adapts it to Callback with
     * isCache false.
     */
    public interface OnGetToken {
        void onGetToken(String rawJson, String token);
        void onError(String code, String msg);
    }
}
