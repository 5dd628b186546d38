/*
 * Activates the SDK online and verifies an auth code offline. onlineAuth checks its arguments and
 * builds a request signed with HMAC-SHA1 over the app id, the time in seconds and the machine code
 * from native getAndroidId. It then checks internet permission and connectivity, posts the
 * request, and reports an auth code or a mapped error through Listener, mirroring raw results and
 * errors to an optional RenewalListener. check passes an auth code to native doCheck and maps its
 * error_code; when the machine or time is rejected, it gets a fresh code from
 * SpeechEval.onlineAuth and checks again. createToken routes an Auth token request to the same
 * Listener.
 */
package com.selrarel.speech_eval_sdk;

import android.content.Context;
import android.util.Base64;

import com.selrarel.speech_eval_sdk.auth.Auth;
import com.selrarel.speech_eval_sdk.auth.HmacSha1Signature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechEvalAuth {

    /**
     * A null context or listener throws IllegalArgumentException. Every other failure goes to
     * listener.onError, and also to renewalListener when it is non-null, after which the method
     * returns without sending a request. appSecret and userId are not checked here.
     */
    public static void onlineAuth(Context context, String appId, String appSecret,
                                  String userId, String[] languages, boolean isRenewal,
                                  Listener listener,
                                  RenewalListener renewalListener) {
        if (context == null) {
            throw new IllegalArgumentException("context不能为null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener不能为空");
        }
        // Because of trim, an app id made only of spaces counts as empty.
        if (appId == null || appId.trim().length() == 0) {
            ErrorCodes.ErrorCode err = ErrorCodes.newError(
                    ErrorCodes.errOnlineAuthParams.getCode(),
                    ErrorCodes.errOnlineAuthParams.getMsg() + ":appKey不能为空"
            );
            listener.onError(err.getCode(), err.getMsg());
            if (renewalListener != null) {
                renewalListener.onError(err.getCode(), err.getMsg());
            }
            return;
        }
        if (languages == null || languages.length == 0) {
            ErrorCodes.ErrorCode err = ErrorCodes.newError(
                    ErrorCodes.errOnlineAuthParams.getCode(),
                    ErrorCodes.errOnlineAuthParams.getMsg() + ":languages不能为空"
            );
            listener.onError(err.getCode(), err.getMsg());
            if (renewalListener != null) {
                renewalListener.onError(err.getCode(), err.getMsg());
            }
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The timestamp is in seconds, and the same value is both signed and sent, so the
            // server can recompute the signature.
            long timestamp = System.currentTimeMillis() / 1000;
            String androidId = getAndroidId(context);
            String signature = getSignature(appId, appSecret, timestamp, androidId);
            jsonObject.put("machineCode", androidId);
            jsonObject.put("signature", signature);
            jsonObject.put("appId", appId);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("userId", userId);
            jsonObject.put("isRenewal", isRenewal);
        } catch (JSONException e) {
            // On a JSONException, the request still goes out with whatever fields were already
            // set.
            e.printStackTrace();
        }
        if (!HttpUtils.hasInternetPermission(context)) {
            ErrorCodes.ErrorCode errLackInternetPermission = ErrorCodes.errLackInternetPermission;
            listener.onError(errLackInternetPermission.getCode(), errLackInternetPermission.getMsg());
            if (renewalListener != null) {
                renewalListener.onError(errLackInternetPermission.getCode(), errLackInternetPermission.getMsg());
            }
            return;
        }
        if (!HttpUtils.isConnectedToInternet(context)) {
            ErrorCodes.ErrorCode errNoInternetConnection = ErrorCodes.errNoInternetConnection;
            listener.onError(errNoInternetConnection.getCode(), errNoInternetConnection.getMsg());
            if (renewalListener != null) {
                renewalListener.onError(errNoInternetConnection.getCode(), errNoInternetConnection.getMsg());
            }
            return;
        }
        HttpUtils.postJson(Constants.getActivateUrl(), jsonObject.toString(), null, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                String code;
                String msg;
                ErrorCodes.ErrorCode err = ErrorCodes.errNetwork;
                // An IOException whose message contains "failed to connect to" is reported as no
                // internet connection. Any other failure, including one with a null message, is
                // reported as a generic network error. The raw message goes only to logErrorMsg.
                boolean isOffline = e.getMessage() != null && e.getMessage().contains("failed to connect to");
                if (isOffline) {
                    err = ErrorCodes.errNoInternetConnection;
                }
                code = err.getCode();
                msg = err.getMsg();

                listener.onError(code, msg);
                if (renewalListener != null) {
                    renewalListener.onError(code, msg);
                }
                String logMsg = e.getMessage();
                listener.logErrorMsg(code, logMsg);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // The response body can be read only once, so it is kept as a string for both
                // listeners.
                String body = response.body().string();
                try {
                    String code;
                    String msg;
                    String authCode;

                    JSONObject jsonObject = new JSONObject(body);
                    // renewalListener receives the raw body before the status is examined, whether
                    // activation succeeded or not. A body that is not JSON throws before this
                    // point, and then no listener hears anything.
                    if (renewalListener != null) {
                        renewalListener.onResult(body);
                    }

                    code = jsonObject.getString("status");
                    if (!"00000".equals(code)) {
                        String errMsg = jsonObject.getString("message");

                        String newCode;
                        // Known statuses keep the server code but take the SDK's message; for
                        // example, "12193" gives code "12193" with errInvalidAppSecret's text.
                        // "12199" becomes errInvalidTime's code and text. Any other status passes
                        // through with the server's own message.
                        switch (code) {
                            case "12191":
                                newCode = code;
                                errMsg = ErrorCodes.errAppIdUnusable.getMsg();
                                break;
                            case "12192":
                                newCode = code;
                                errMsg = ErrorCodes.errAppIdNotExist.getMsg();
                                break;
                            case "12193":
                                newCode = code;
                                errMsg = ErrorCodes.errInvalidAppSecret.getMsg();
                                break;
                            case "12194":
                                newCode = code;
                                errMsg = ErrorCodes.errNoRemaining.getMsg();
                                break;
                            case "12198":
                                newCode = code;
                                errMsg = ErrorCodes.errOnlineAuthOthers.getMsg();
                                break;
                            case "12199":
                                newCode = ErrorCodes.errInvalidTime.getCode();
                                errMsg = ErrorCodes.errInvalidTime.getMsg();
                                break;
                            default:
                                newCode = code;
                                break;
                        }
                        code = newCode;
                        msg = errMsg;

                        listener.onError(code, msg);
                        if (renewalListener != null) {
                            renewalListener.onError(code, msg);
                        }
                    } else {
                        // On status "00000" only listener.onAuth is called, since renewalListener
                        // has already had the body.
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        authCode = jsonData.getString("authCode");
                        listener.onAuth(authCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static String getSignature(String appId, String appSecret, long timestamp, String machineCode) {
        // Signed string example: "appId=a1&timestamp=1700000000&machineCode=m1"; field order must
        // match what the server signs.
        String data = "appId=" + appId
                + "&timestamp=" + timestamp
                + "&machineCode=" + machineCode;
        // The key is appSecret. A 20-byte HMAC-SHA1 encodes to 28 Base64 characters, and trim
        // strips the newline that Base64.DEFAULT appends.
        byte[] dataByte = HmacSha1Signature.calculateRFC2104HMAC(data, appSecret);
        return Base64.encodeToString(dataByte, Base64.DEFAULT).trim();
    }

    public static native String getAndroidId(Context context);


    private static native String doCheck(Context context, String authCode);

    /**
     * Runs synchronously on the caller's thread, including any online re-authorization. The raw
     * native result goes to checkListener before it is interpreted.
     */
    public static ErrorCodes.ErrorCode check(SpeechEval speechEval, Context context, String appId, String appSecret,
                                             String authCode, SpeechEvalAuth.CheckListener checkListener) {
        // 验证
        String checkData = doCheck(context, authCode);
        if (checkListener != null) {
            checkListener.onGetResult(checkData);
        }

        int code = JSONUtils.getInt(checkData, "error_code");
        ErrorCodes.ErrorCode finalErr;
        if (code == 0) {
            return ErrorCodes.success;
        } else {
            String msg = JSONUtils.getString(checkData, "message");
            ErrorCodes.ErrorCode err;
            // -11002 and -32767 map to internal check errors, -40005 to an invalid time and -40010
            // to an invalid machine. Any other nonzero code becomes a new error carrying the
            // native message.
            switch (code) {
                case -11002:
                    finalErr = ErrorCodes.errInternalCheckParamAbsent;
                    break;
                case -32767:
                    finalErr = ErrorCodes.errInternalCheckOutJsonSize;
                    break;
                case -40001:
                // These two codes yield success, but they still take the else branch below, so
                // onErrorOffline is called with the success code before success is returned.
                case -40006:
                    err = ErrorCodes.success;
                    finalErr = err;
                    break;
                case -40005:
                    err = ErrorCodes.errInvalidTime;
                    finalErr = err;
                    break;
                case -40010:
                    err = ErrorCodes.errInvalidMachine;
                    finalErr = err;
                    break;
                default:
                    finalErr = ErrorCodes.newError(code, msg);
                    break;
            }
            // The new auth code comes from the object that SpeechEval.onlineAuth returns, and the
            // recursive check repeats this step if that code is rejected the same way.
            if (finalErr.equals(ErrorCodes.errInvalidMachine)
                    || finalErr.equals(ErrorCodes.errInvalidTime)) {
                // 重新在线授权后再次校验
                return check(speechEval, context, appId, appSecret,
                        speechEval.onlineAuth(appId, appSecret, false, false, null).getAuthCode(), checkListener);
            } else {
                speechEval.onErrorOffline(finalErr, "huiyan_check", code, msg);
                return finalErr;
            }
        }
    }

    /**
     * Only the auth code reaches the listener; the token and the online flag from Auth are
     * dropped.
     */
    public static void createToken(Context context, String appKey, String appSecret,
                                   String userId, Listener listener) {
        Auth auth = new Auth(appKey, appSecret, userId);
        auth.getToken(context, false, new com.selrarel.speech_eval_sdk.auth.Auth.Callback() {
            @Override
            public void onError(String code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onGetToken(String token, String authCode, boolean isOnline) {
                listener.onAuth(authCode);
            }
        });
    }

    public interface Listener {
        /**
         * Called only on a network failure, with the mapped code and the raw exception message.
         */
        void logErrorMsg(String code, String msg);

        void onAuth(String authCode);

        void onError(String code, String msg);
    }

    public interface RenewalListener {
        void onResult(String rawData);

        void onError(String code, String msg);
    }

    public interface CheckListener {
        void onGetResult(String checkData);
    }

    /**
     * Appends jsonData as one line to output.json in the app's external files directory, creating
     * the file when it is absent. The stream is flushed and closed in finally, even after a write
     * error.
     */
    private static void saveJson(Context context, String jsonData) {
        File externalFilesDir = context.getExternalFilesDir(null);
        File file = new File(externalFilesDir, "output.json");
        FileOutputStream fos = null;
        try {

            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file, true);
            fos.write((jsonData + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
