// Stand-in for the Flutter engine's BinaryMessenger (the engine is not served): routes method calls by channel name, no codec.
package io.flutter.plugin.common;

/**
 * Flutter's real messenger sends encoded ByteBuffer messages to binary handlers instead of call
 * objects.
 */
public interface BinaryMessenger {

    /** Native to Dart: hands a call that native code makes to the Dart side. */
    void send(String channel, MethodCall call);

    /** Sets (null: removes) the native handler that calls from the Dart side on this channel reach. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
