// Stand-in for Flutter's BinaryMessenger: channels register their handlers here by name, and
// native code sends its calls and events to the Dart side through it.
package io.flutter.plugin.common;

/**
 * Flutter's BinaryMessenger carries ByteBuffers through send and setMessageHandler instead.
 */
public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    void sendToDart(String channel, String method, Object arguments, MethodChannel.Result callback);
}
