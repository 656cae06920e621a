// Stand-in for Flutter's DartExecutor. No Dart code runs here: this class is the channels'
// messenger and plays the Dart side. A run calls methods on a channel (invokeMethod), listens on
// an event channel (listen), creates platform views (createPlatformView), and reads the record
// of every call and event that native code sent to Dart (received); each is printed as it comes.
package io.flutter.embedding.engine.dart;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DartExecutor implements BinaryMessenger {
    private final Context context;
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new ConcurrentHashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();
    private final Map<String, PlatformViewFactory> viewFactories = new ConcurrentHashMap<>();

    /** Every call and event native code sent to Dart, in order. */
    public final List<Received> received = new CopyOnWriteArrayList<>();

    public DartExecutor(Context context) {
        this.context = context;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodHandlers.remove(channel);
        } else {
            methodHandlers.put(channel, handler);
        }
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    /** A call from native code to Dart: recorded and printed; the Dart side has no handler for it. */
    @Override
    public void sendToDart(String channel, String method, Object arguments, MethodChannel.Result callback) {
        record(new Received(channel, method, arguments));
        if (callback != null) {
            // Every native call that has a callback gets notImplemented here; with Flutter, the
            // Dart handler's answer comes back.
            callback.notImplemented();
        }
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return (viewTypeId, factory) -> viewFactories.putIfAbsent(viewTypeId, factory) == null;
    }

    // ------------------------------ the Dart side ------------------------------ //

    /** Dart calls a method on a channel; the reply is what the native handler answered. */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            // A RuntimeException from the handler propagates here; Flutter's channel catches it
            // and replies with error code "error".
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** Dart listens on an event channel; what native code sends comes in the returned list. */
    public List<Object> listen(String channel, Object arguments) {
        List<Object> events = new CopyOnWriteArrayList<>();
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("no stream handler on " + channel);
        }
        handler.onListen(arguments, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                // Events sent after endOfStream are still recorded here; Flutter's sink drops
                // them.
                events.add(event);
                record(new Received(channel, "event", event));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                record(new Received(channel, "error " + errorCode, errorMessage));
            }

            @Override
            public void endOfStream() {
                record(new Received(channel, "endOfStream", null));
            }
        });
        return events;
    }

    /** Dart shows a platform view of a registered type, with its creation params. */
    public PlatformView createPlatformView(String viewType, int id, Object creationParams) {
        PlatformViewFactory factory = viewFactories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("no factory for " + viewType);
        }
        return factory.create(context, id, creationParams);
    }

    private void record(Received call) {
        received.add(call);
        System.out.println("native -> dart: " + call);
    }

    /** A call or event that native code sent to Dart. */
    public static final class Received {
        public final String channel;
        public final String method;
        public final Object arguments;

        Received(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return channel + " " + method + " " + arguments;
        }
    }

    /** What a native handler answered to a Dart call. */
    public static final class Reply implements MethodChannel.Result {
        public volatile boolean answered;
        public volatile boolean notImplemented;
        public volatile Object result;
        public volatile String errorCode;

        @Override
        public void success(Object result) {
            this.result = result;
            answered = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }

        @Override
        public String toString() {
            return !answered ? "(no reply)" : notImplemented ? "not implemented"
                    : errorCode != null ? "error " + errorCode : String.valueOf(result);
        }
    }
}
