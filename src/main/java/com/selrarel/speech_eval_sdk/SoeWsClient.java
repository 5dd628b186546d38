/*
 * Wraps a Java-WebSocket client for one evaluation session. Outgoing text and binary frames are
 * sent only while the connection is open. Each incoming JSON message is routed by its header name
 * to the matching SpeechEvalOnline.WsListener callback. The started flag is raised by an
 * EvaluationStarted message and lowered by EvaluationCompleted or EvaluationError, so callers can
 * poll isStarted between those events. On Android below API 24, the TLS host name is checked by
 * hand against the URI host.
 */
package com.selrarel.speech_eval_sdk;

import android.os.Build;

import androidx.annotation.NonNull;

import java.net.URI;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class SoeWsClient extends WebSocketClient {

    private final SpeechEvalOnline.WsListener listener;
    /**
     * Only onMessage changes this flag.
     */
    private boolean started = false;

    public boolean isStarted() {
        return started;
    }

    public SoeWsClient(String uri, Map<String, String> headers, SpeechEvalOnline.WsListener listener, int connectionLostTimeout) {
        super(URI.create(uri), headers);
        // The library uses this value, in seconds, to detect a dead connection through pings; a
        // value of zero or less turns that check off.
        this.setConnectionLostTimeout(connectionLostTimeout);
        this.listener = listener;
    }

    @Override
    public void send(String text) {
        // Text is dropped silently when the socket is not open. The inner isOpen test repeats the
        // check right before the frame is handed to the library.
        if (isOpen() && !isClosed()) {
            SoeTestLog.log("ws-send-text", text);
            if (isOpen()) {
                super.send(text);
            }
        }
    }

    @Override
    public void sendPing() {
        super.sendPing();
    }

    @Override
    public void send(byte[] data) {
        if (isOpen() && !isClosed()) {
            SoeTestLog.log("ws-send-binary", "length:" + data.length);
            if (isOpen()) {
                super.send(data);
            }
        } else {
            // Sends on a closed socket are logged under a tag that SoeTestLog discards, so nothing
            // reaches the log file.
            SoeTestLog.log("ws-send-binary", "conn closed, return.");
        }
    }

    /**
     * No listener callback fires here; the listener learns of the session only when the server
     * sends EvaluationStarted.
     */
    @Override
    public void onOpen(ServerHandshake handshakedata) {

    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        SoeTestLog.log("ws-onClose", "code = " + code + ", reason = " + reason + ", remote = " + remote);
    }

    @Override
    public void onMessage(String message) {
        SoeTestLog.log("ws-getMessage", message);
        try {
            JSONObject obj = new JSONObject(message);
            // Messages without a header, and unknown header names, are ignored. A missing taskId,
            // status or statusText raises JSONException, which is printed, so that message reaches
            // no listener and started keeps its value.
            if (obj.has("header")) {
                JSONObject header = obj.getJSONObject("header");
                String name = header.getString("name");
                switch (name) {
                    case "EvaluationStarted":
                        listener.onStart(header.getString("taskId"));
                        started = true;
                        break;
                    case "EvaluationResult":
                        listener.onResult(obj.toString());
                        break;
                    case "EvaluationRealtimeResult":
                        listener.onRealtimeResult(obj.toString());
                        break;
                    case "EvaluationCompleted":
                        listener.onCompleted();
                        started = false;
                        break;
                    case "EvaluationWarning": {
                        String status = header.getString("status");
                        String statusText = header.getString("statusText");
                        listener.onWarning(status, statusText);
                        break;
                    }
                    case "EvaluationError": {
                        String status = header.getString("status");
                        String statusText = header.getString("statusText");
                        listener.onError(status, statusText);
                        started = false;
                        break;
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSetSSLParameters(@NonNull SSLParameters sslParameters) {
        try {
            // Host name verification is set up by the parent only on API 24 and above; older
            // versions check the host name by hand after the TLS handshake below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                super.onSetSSLParameters(sslParameters);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && getSocket() instanceof SSLSocket) {
            SSLSession session = ((SSLSocket) getSocket()).getSession();
            // The platform's default verifier compares the URI host with the established session's
            // certificate, and a mismatch throws out of this callback.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(getURI().getHost(), session)) {
                throw new IllegalStateException("Host name verification failed for " + getURI().getHost());
            }
        }
    }

    @Override
    public void onError(Exception ex) {
        // This is the only tag that SoeTestLog writes to disk. The listener is not told about
        // socket errors here.
        SoeTestLog.log("ws-onError", "msg:" + ex.getMessage());
        ex.printStackTrace();
    }

    @NonNull
    @Override
    public String toString() {
        // The hex hash code gives a short id for telling client instances apart in logs.
        return Integer.toHexString(hashCode());
    }
}
