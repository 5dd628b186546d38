/*
 * Runs one online speech evaluation over a WebSocket. start refreshes the auth token, then opens
 * the socket, waits on a background thread until it connects, sends the StartEvaluation JSON and
 * arms a connect timeout on a main-thread handler. Audio given to setData is buffered as bytes,
 * cut into 1920-byte blocks, Opus-encoded and sent once the socket is open and started. stop
 * flushes what is left, including a shorter last block, then sends StopEvaluation and releases
 * Opus. Server callbacks pass through a wrapping listener that cancels the timeout on a start,
 * result or error and drops every forwarded callback once the timeout has fired.
 */
package com.selrarel.speech_eval_sdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.selrarel.libopus.Opus;
import com.selrarel.speech_eval_sdk.auth.Auth;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

class SpeechEvalOnline {

    /**
     * Receives the outcome of init: the token created through SpeechEvalAuth, or an error code and
     * message.
     */
    public interface InitListener {
        void onError(String errCode, String errMsg);

        void onWarning(String errCode, String errMsg);

        void onGetToken(String token);
    }

    /**
     * Callbacks for one evaluation session. The constructor wraps the caller's implementation, so
     * every call passes the timeout filter first.
     */
    public interface WsListener {
        void onCompleted();

        void onError(String errCode, String errMsg);

        void onStart(String errMsg);

        void onWarning(String errCode, String errMsg);

        void onRealtimeResult(String jsonMsg);

        void onResult(String jsonMsg);

    }

    /**
     * Created anew by each startWebSocket call and null until then, which is why cancel, stop and
     * getReadyState check for null.
     */
    private SoeOkhttpWsClient client;
    private boolean timeout;//超时标记，超时后到达的回调需要丢弃
    /**
     * Set by cancel and cleared by start. While it is set, stop discards the buffered audio and
     * does not send the stop message.
     */
    private boolean cancel;
    /**
     * Makes sure the StartEvaluation message is sent and the timeout armed only once per
     * connection. startWebSocket resets it.
     */
    private boolean startSent;
    /**
     * When true, the server's onStart makes the wrapper call baseEngine.doStop(). startWebSocket
     * resets it to false.
     */
    private boolean sendDataAndStop;
    private final WsListener listener;
    /**
     * PCM bytes not yet encoded. setData appends to it and sendPkt and stop drain it, all while
     * holding lock.
     */
    private List<Byte> saveData = new ArrayList<>();
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Bound to the main looper. This class only posts the connect-timeout runnable here, so
     * removeCallbacksAndMessages(null) cancels that timer.
     */
    private final Handler handler;
    /**
     * Set by any server error so that a pending timeout runnable stays silent instead of reporting
     * a second error.
     */
    private boolean onErrorCalled;

    /**
     * Builds the filtering wrapper around the caller's listener. handler is assigned after the
     * wrapper exists, but the wrapper only reads it when a server callback arrives later.
     */
    public SpeechEvalOnline(final SpeechEval baseEngine, final WsListener listener) {
        this.listener = new WsListener() {
            @Override
            public void onStart(String jsonMsg) {
                // Once the timeout has fired, the session is already reported as failed, so late
                // server callbacks are dropped.
                if (timeout) {
                    return;
                }
                listener.onStart(jsonMsg);
                if (sendDataAndStop) {
                    baseEngine.doStop();
                }
                // The server has answered, so the pending connect timeout is cancelled.
                handler.removeCallbacksAndMessages(null);
            }


            @Override
            public void onRealtimeResult(String jsonMsg) {
                if (timeout) {
                    return;
                }
                // The server message is JSON whose "payload" string is forwarded. If parsing or
                // the key lookup fails, nothing is forwarded and the timeout stays armed.
                try {
                    JSONObject json = new JSONObject(jsonMsg);
                    handler.removeCallbacksAndMessages(null);
                    String payload = json.getString("payload");
                    listener.onRealtimeResult(payload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResult(String jsonMsg) {
                if (timeout) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(jsonMsg);
                    handler.removeCallbacksAndMessages(null);
                    String payload = json.getString("payload");
                    listener.onResult(payload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                // The flag is recorded and the timer cancelled before the timeout check, so a
                // pending timeout runnable sees the error and does not report again.
                onErrorCalled = true;
                handler.removeCallbacksAndMessages(null);
                if (timeout) {
                    return;
                }
                listener.onError(errCode, errMsg);
            }

            @Override
            public void onCompleted() {
                if (timeout) {
                    return;
                }
                listener.onCompleted();
            }

            @Override
            public void onWarning(String errCode, String jsonMsg) {
                if (timeout) {
                    return;
                }
                listener.onWarning(errCode, jsonMsg);
            }
        };
        handler = new Handler(Looper.getMainLooper());

    }

    /**
     * Creates a token through SpeechEvalAuth. The token or the error goes to the listener, and
     * auth errors are also logged through the engine's online error log.
     */
    public void init(final Context context, final SpeechEval baseEngine, String appId, String appKey, String appSecret, final SpeechEvalOnline.InitListener listener) {
        SpeechEvalAuth.createToken(context, appId, appKey, appSecret, new SpeechEvalAuth.Listener() {
            @Override
            public void onError(String code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onAuth(String msg) {
                listener.onGetToken(msg);
            }

            @Override
            public void logErrorMsg(String errCode, String errMsg) {
                baseEngine.logOnlineError(ErrorCodes.newError(errCode, errMsg));
            }
        });
    }

    /**
     * Drains the buffer in 1920-byte blocks: it copies the first block, rebuilds the list from the
     * remaining bytes, encodes the block with Opus and sends it. For example, 4000 buffered bytes
     * give two sends and leave 160 bytes for a later call or for stop. The method is synchronized
     * and also takes lock, because setData appends from the caller's thread.
     */
    private synchronized void sendPkt(SpeechEval baseEngine) {
        lock.lock();
        while (saveData.size() >= 1920) {//每次截取1920字节转opus并发送
            byte[] orign = new byte[1920];
            for (int i = 0; i < 1920; i++) {
                if (i > saveData.size()) return;
                orign[i] = saveData.get(i);
            }
            int size = saveData.size();
            List<Byte> temp = new ArrayList<Byte>(saveData.size() - 1920);
            for (int i = 1920; i < size; i++) {
                if (saveData != null && saveData.size() > 0) {
                    if (i < saveData.size()) {
                        if (saveData.size() == 0) {
                            lock.unlock();
                            return;
                        }
                        if (saveData.isEmpty()) {
                            lock.unlock();
                            return;
                        }
                        temp.add(saveData.get(i));
                    } else {
                        lock.unlock();
                        return;
                    }
                } else {
                    lock.unlock();
                    return;
                }
            }
            saveData = temp;
            byte[] encode = Opus.encode(orign);
            // An empty encoding stops sending and discards all buffered audio.
            if (encode.length == 0) {
                saveData.clear();
                lock.unlock();
                return;
            }
            // If the socket has closed, all buffered audio is dropped. A lost-connection error is
            // raised only if the socket had started and the engine's cancel was not called.
            if (client.isOpen()) {
                client.sends(encode);
            } else {
                saveData.clear();
                if (client.isStarted() && !baseEngine.isCancelCalled()) {
                    baseEngine.onErrorOnline(ErrorCodes.errWsConnLost);

                }
                lock.unlock();
                return;
            }
        }
        lock.unlock();
    }

    /**
     * Ignores empty input. Otherwise it buffers the bytes and, when sendData is true, also hands
     * them to the engine's audio saving. Sending happens only once the client exists, is open and
     * has started. Until then the bytes stay buffered and go out with the first later call that
     * qualifies, or in stop.
     */
    public void setData(SpeechEval baseEngine, byte[] bytes, boolean sendData) {
        SoeTestLog.log("online,setData", "length:" + bytes.length);
        if (bytes.length == 0) {
            return;
        }
        if (sendData) {
            baseEngine.saveAudio(bytes);
        }
        lock.lock();
        for (byte onebyte : bytes) {
            saveData.add(onebyte);
        }
        lock.unlock();
        if (client == null || client.getReadyState() == SoeOkhttpWsClient.ReadyStates.NOT_YET_CONNECTED || !client.isOpen()) {
            return;
        }
        if (!client.isStarted()) {
            return;
        }
        if (saveData.size() == 0) {
            return;
        }
        if (saveData.isEmpty()) {
            return;
        }
        sendPkt(baseEngine);
    }

    /**
     * Resets the per-session flags and the buffer, then refreshes the token. The socket is opened
     * only from the token listener, after Opus and audio saving have been started.
     */
    public void start(final SpeechEval baseEngine, final Context context, final String appId, final String appKey, String appSecret, final SpeechEval.StartListener engineListener) {
        timeout = false;
        onErrorCalled = false;
        cancel = false;
        saveData.clear();
        Auth.UpdateTokenListener tokenListener = new Auth.UpdateTokenListener() {
            @Override
            public void onResult(String token, boolean updated) {
                // Only a result flagged as updated starts the session. Otherwise nothing more
                // happens here.
                if (!updated) {
                    return;
                }
                Opus.init();
                baseEngine.startSave();
                startWebSocket(context, baseEngine, engineListener);
            }

            @Override
            public void onError(String code, String msg) {
                // A token failure is reported to the engine and, when a start listener is present,
                // to it as a failed start.
                ErrorCodes.ErrorCode err = ErrorCodes.newError(code, msg);
                baseEngine.onErrorOnline(err);
                if (engineListener == null)
                {
                    return;
                }
                engineListener.onStart(err);
            }
        };
        Auth.updateToken(context, appId, appKey, appSecret, false, tokenListener);
    }

    /**
     * Creates a client for the URL chosen by language type and mode, then hands connection
     * handling to a background thread.
     */
    private void startWebSocket(final Context context, final SpeechEval baseEngine, final SpeechEval.StartListener engineListener) {
        final SpeechEval.Params config = baseEngine.params;
        startSent = false;
        sendDataAndStop = false;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + SpUtils.getString(context, "soe-token-" + baseEngine.getAppId()));
        headers.put("sdk", "android");
        headers.put("version", "1.2.6.5");
        headers.put("os", "Android " + android.os.Build.VERSION.RELEASE);
        headers.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        String wsUrl = Constants.getWsUrl(config.getLangType(), config.getMode());
        // The client gets the wrapped listener, so every server callback passes through the
        // timeout filter.
        client = new SoeOkhttpWsClient(context, wsUrl, baseEngine, listener);
        // Polls the ready state every 10 ms while it is NOT_YET_CONNECTED. The first other state
        // seen is handled once, and then the thread ends.
        new Thread(() -> {
            while (true){
                SoeOkhttpWsClient.ReadyStates state = client.getReadyState();
                switch (state) {
                    case NOT_YET_CONNECTED:
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case OPEN:
                        if (!startSent) {
                            // With the static stopAudio flag set, the session closes at once: the
                            // start and stop messages go out back to back, no timeout is armed and
                            // the start listener is not told of success.
                            if (SpeechEval.stopAudio) {
                                baseEngine.stop();
                                String startJson = getStartJson(config);
                                client.send(startJson);
                                String stopJson = getStopJson();
                                client.send(stopJson);
                                baseEngine.stop();
                            } else {
                                String startJson = getStartJson(config);
                                client.send(startJson);

                                // Runs connectTimeout seconds later (for example, 5 gives 5000 ms)
                                // unless a server start, result or error cancels it first. It
                                // reports a connection failure and sets timeout so later callbacks
                                // are dropped.
                                Runnable runnable = () -> {
                                    if (onErrorCalled) {
                                        return;
                                    }
                                    baseEngine.onErrorOnline(ErrorCodes.errWsConnFail);
                                    timeout = true;
                                };
                                handler.postDelayed(runnable, config.getConnectTimeout() * 1000L);
                                startSent = true;

                                if (engineListener != null) {
                                    engineListener.onStart(ErrorCodes.success);
                                }
                            }
                        }
                        return;
                    case CLOSED:
                    case CLOSING:
                        // A socket that closes before it opens counts as a failed start, but only
                        // when a start listener is present and the engine was not cancelled.
                        if (engineListener != null && !baseEngine.isCancelCalled()) {
                            engineListener.onStart(ErrorCodes.errWsConnFail);
                            baseEngine.onErrorOnline(ErrorCodes.errWsConnFail);
                        }
                        return;

                    case WS_CLOSED:
                        client.disconnect();
                        return;

                }

            }
        }).start();
    }

    /**
     * Builds the StartEvaluation message from the engine parameters. ratio is stored first as an
     * empty string, then replaced by text with an unquoted number that has at most three decimals.
     */
    public String getStartJson(SpeechEval.Params config) {
        JSONObject header;
        JSONObject payload;
        JSONObject object = new JSONObject();
        try {
            header = new JSONObject();
            header.put("namespace", "SpeechEvaluator");
            header.put("name", "StartEvaluation");
            payload = new JSONObject();
            payload.put("langType", config.getLangType().getValue());
            payload.put("format", "opus_raw");
            payload.put("sampleRate", config.getSampleRate());
            payload.put("realtime", config.isRealtime());
            payload.put("connectTimeout", config.getConnectTimeout());
            payload.put("responseTimeout", config.getResponseTimeout());
            payload.put("looseness", config.getLooseness());
            payload.put("scale", config.getScale());
            payload.put("maxPrefixSilence", config.getMaxPrefixSilence());
            payload.put("maxSuffixSilence", config.getMaxSuffixSilence());
            payload.put("audioUrl", config.isAudioUrl());
            payload.put("ratio", "");
            payload.put("userId", config.getUserId());
            // realtime_full is sent only for zhHans in sentence, chapter, poem or recite mode, and
            // for enUS in sentence or chapter mode.
            if (config.getLangType().getValue().equals(SpeechEval.LangType.zhHans.getValue())) {
                if (config.getMode() == SpeechEval.Mode.SENTENCE || config.getMode() == SpeechEval.Mode.CHAPTER || config.getMode() == SpeechEval.Mode.POEM || config.getMode() == SpeechEval.Mode.RECITE)
                    payload.put("realtime_full", config.getRealtimeFull());
            }
            if (config.getLangType().getValue().equals(SpeechEval.LangType.enUS.getValue())) {
                if (config.getMode() == SpeechEval.Mode.SENTENCE || config.getMode() == SpeechEval.Mode.CHAPTER) {
                    payload.put("realtime_full", config.getRealtimeFull());
                }
            }
            payload.put("params", config.getParamsJson());
            object.put("header", header);
            object.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
        // 先将ratio转换为double类型，再使用format方法进行格式化
        double ratioDouble = config.getRatio();

        //加0.0001后按小数点后三位四舍五入
        ratioDouble = ratioDouble + 0.0001;

        // DecimalFormat rounds half-even, so the small nudge makes halves round up: 0.0625 becomes
        // 0.0626 and formats as 0.063 instead of 0.062. Locale.US keeps the dot as the decimal
        // separator.
        String formattedRatio = df.format(ratioDouble);
        // Relies on JSONObject.toString writing the empty ratio as "ratio":"" with no spaces, so
        // the pattern matches the placeholder.
        String startString = object.toString().replaceAll("\"ratio\":\"\"", "\"ratio\":" + formattedRatio);
        return startString;
    }

    /**
     * StopEvaluation carries only a header and no payload.
     */
    public String getStopJson() {
        JSONObject object = new JSONObject();
        try {
            JSONObject header = new JSONObject();
            header.put("namespace", "SpeechEvaluator");
            header.put("name", "StopEvaluation");
            object.put("header", header);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Does nothing before any client exists. Otherwise it marks the session cancelled, so a later
     * stop skips flushing, and then disconnects.
     */
    public void cancel() {
        if (client == null) {
            return;
        }
        cancel = true;
        client.disconnect();
    }

    public void finish() {
    }

    public void setSendDataAndStop(boolean sendDataAndStop) {
        this.sendDataAndStop = sendDataAndStop;
    }

    public interface StopListener {
        void onStopSending();
    }

    /**
     * Flushes the full 1920-byte blocks, encodes whatever remains as one shorter final block, ends
     * audio saving, sends StopEvaluation and notifies the listener. With 2000 buffered bytes, one
     * block goes through sendPkt and the last 80 bytes are sent as the final frame. Each return
     * after the null check releases Opus, pairing with Opus.init in start.
     */
    public void stop(final SpeechEval baseEngine, StopListener stopListener) {
        if (client == null) {
            return;
        }
        // After cancel, the buffered audio is dropped without being sent.
        if (cancel) {
            saveData.clear();
            stopListener.onStopSending();
            Opus.release();
            return;
        }
        // A closed socket means the rest of the audio cannot be sent. A lost-connection error is
        // raised only if the socket had started and the engine was not cancelled.
        if (!client.isOpen()) {
            saveData.clear();
            if (client.isStarted() && !baseEngine.isCancelCalled()) {
                baseEngine.onErrorOnline(ErrorCodes.errWsConnLost);
            }
            baseEngine.stopSave();
            stopListener.onStopSending();
            Opus.release();
            return;
        }
        if (saveData.size() >= 1920) {
            sendPkt(baseEngine);
        }
        if (saveData.size() > 0) {
            lock.lock();
            byte[] orign = new byte[saveData.size()];
            for (int i = 0; i < saveData.size(); i++) {
                orign[i] = saveData.get(i);
            }
            byte[] encode = Opus.encode(orign);
            if (client.isOpen()) {
                client.sends(encode);
                saveData.clear();
            } else {
                saveData.clear();
                if (client.isStarted()) {
                    baseEngine.onErrorOnline(ErrorCodes.errWsConnLost);
                }
                baseEngine.stopSave();
                stopListener.onStopSending();
                Opus.release();
                lock.unlock();
                return;
            }
            lock.unlock();
        }
        baseEngine.stopSave();
        String stopJson = getStopJson();
        client.send(stopJson);
        stopListener.onStopSending();
        Opus.release();
    }

    /**
     * Returns null until a session has created a client.
     */
    public SoeOkhttpWsClient.ReadyStates getReadyState() {
        return client != null ? client.getReadyState() : null;
    }
}
