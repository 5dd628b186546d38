// Stand-in for the Flutter engine's DartExecutor (the engine is not served): the engine's messenger; no Dart runs, the listener set here plays the Dart side.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {

    /** The Dart side: receives what native code sends with invokeMethod. */
    public interface DartListener {
        void onMethodCall(String channel, MethodCall call);
    }

    /**
     * Unlike the engine, where each executor talks to its own isolate, this listener is static: it
     * hears the sends of every executor, and with none set a send is dropped.
     */
    private static volatile DartListener dartListener;

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();

    public static void setDartListener(DartListener listener) {
        dartListener = listener;
    }

    @Override
    public void send(String channel, MethodCall call) {
        DartListener listener = dartListener;
        if (listener != null) {
            listener.onMethodCall(channel, call);
        }
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Dart to native: hands the call to the handler of its channel. A channel with no handler
     * answers notImplemented; a handler that throws answers an error, as the engine does.
     */
    public void executeCall(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), Log.getStackTraceString(e));
        }
    }
}
