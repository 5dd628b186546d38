/*
 * Opens an authenticated WebSocket to the evaluation server as soon as the client is constructed,
 * and turns the server's JSON messages into SpeechEvalOnline.WsListener calls. The inner
 * SocketListener is the only code that changes readyStates and started, while open is set by
 * onOpen or from outside through setOpen. send and sends pass text and binary frames straight to
 * the socket, and disconnect starts a normal close. The listener then records CLOSING, CLOSED or
 * WS_CLOSED as the socket reports them.
 */
package com.selrarel.speech_eval_sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class SoeOkhttpWsClient {
    private final SpeechEvalOnline.WsListener callback;
    private boolean started = false;
    private boolean open = false;
    private ReadyStates readyStates;
    public OkHttpClient mClient = null;
    public WebSocket mWebSocket;

    /**
     * Redirects are disabled, so the headers go only to the given url. The bearer token is
     * whatever SpUtils stores under "soe-token-" plus the appId, and the connection attempt starts
     * before the constructor returns.
     */
    public SoeOkhttpWsClient(Context context, String url, SpeechEval speechEval, SpeechEvalOnline.WsListener callback) {
        this.readyStates = ReadyStates.NOT_YET_CONNECTED;
        mClient = new OkHttpClient.Builder()
                .followRedirects(false)
                .followSslRedirects(false)
                .build();
        this.callback = callback;
        String accessToken = SpUtils.getString(context, "soe-token-" + speechEval.getAppId());
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + accessToken)
                .addHeader("sdk", "android")
                .addHeader("version", "1.2.6.5")
                .addHeader("os", "Android " + Build.VERSION.RELEASE)
                .addHeader("deviceId", deviceId);
        Request request = builder.build();
        mWebSocket = mClient.newWebSocket(request, new SocketListener());
    }

    /**
     * 1000 is the WebSocket normal-closure code; the call is ignored when no socket exists.
     */
    public void disconnect() {
        if (mWebSocket == null) {
            return;
        }
        mWebSocket.close(1000, "close ...");
    }

    public ReadyStates getReadyState() {
        return readyStates;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isStarted() {
        return started;
    }

    public void send(String t) {
        if (mWebSocket == null) {
            return;
        }
        mWebSocket.send(t);
    }

    /**
     * Sends d as one binary frame; the call is ignored when no socket exists.
     */
    public void sends(byte[] d) {
        if (mWebSocket == null) {
            return;
        }
        mWebSocket.send(ByteString.of(d));
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public enum ReadyStates {
        NOT_YET_CONNECTED,
        OPEN,
        CLOSING,
        CLOSED,
        WS_CLOSED
    }

    public class SocketListener extends WebSocketListener {

        private SocketListener() {
        }

        @Override
        public void onClosed(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
            SoeTestLog.log("ws-onClose", "code = " + code + ", reason = " + reason + ", remote = ");
            readyStates = ReadyStates.CLOSED;
        }

        @Override
        public void onClosing(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
            // Answers the server's close with the same code and reason so the closing handshake
            // completes and onClosed can follow.
            super.onClosing(webSocket, code, reason);
            System.out.println("onClosing = " + code + ", reason = " + "close ...");
            readyStates = ReadyStates.CLOSING;
            mWebSocket.close(code, reason);
        }

        @Override
        public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, Response response) {
            // Every transport failure is reported as errWsConnLost, whatever the throwable.
            callback.onError(ErrorCodes.errWsConnLost.getCode(), ErrorCodes.errWsConnLost.getMsg());
            readyStates = ReadyStates.WS_CLOSED;
            SoeTestLog.log("ws-onError", "msg:" + t.getMessage());
            t.printStackTrace();
        }

        @Override
        public void onMessage(@NonNull WebSocket webSocket, @NonNull String strings) {
            // 按消息头名称分发评测事件
            try {
                JSONObject jsonObject = new JSONObject(strings);
                if (!jsonObject.has("header")) {
                    return;
                }

                JSONObject header = jsonObject.getJSONObject("header");
                String name = header.getString("name");
                // Unknown header names keep -1, match no case below and are ignored.
                int staus = -1;
                switch (name) {
                    case "EvaluationStarted":
                        staus = 0;
                        break;
                    case "EvaluationResult":
                        staus = 1;
                        break;
                    case "EvaluationRealtimeResult":
                        staus = 2;
                        break;
                    case "EvaluationCompleted":
                        staus = 3;
                        break;
                    case "EvaluationWarning":
                        staus = 4;
                        break;
                    case "EvaluationError":
                        staus = 5;
                        break;
                }

                switch (staus) {
                    case 0:
                        // A missing taskId throws before onStart, so started stays unchanged.
                        String taskId = header.getString("taskId");
                        callback.onStart(taskId);
                        started = true;
                        break;
                    case 1:
                        callback.onResult(jsonObject.toString());
                        break;
                    case 2:
                        callback.onRealtimeResult(jsonObject.toString());
                        break;
                    case 3:
                        callback.onCompleted();
                        // started is cleared on completion or on a server error; warnings leave it
                        // as it is.
                        started = false;
                        break;
                    case 4:
                        // Warning and error frames carry the code in header.status and the text in
                        // header.statusText; if either is missing, the callback is not called.
                        String code = header.getString("status");
                        String warningStr = header.getString("statusText");
                        callback.onWarning(code, warningStr);
                        break;
                    case 5:
                        String errCode = header.getString("status");
                        String errorText = header.getString("statusText");
                        callback.onError(errCode, errorText);
                        started = false;
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onOpen(@NonNull WebSocket webSocket, @NonNull Response response) {
            // open is set before readyStates becomes OPEN.
            setOpen(true);
            readyStates = ReadyStates.OPEN;
        }
    }

}
