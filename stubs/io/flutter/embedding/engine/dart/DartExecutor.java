// Stand-in for the Flutter engine's DartExecutor. It plays the Dart side: invokeMethod, listen
// and cancel call the handlers the app set on a channel, and callsToDart lists what the app sent.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new LinkedHashMap<>();
    private final Map<String, List<MethodCall>> callsToDart = new LinkedHashMap<>();

    @Override
    public void setHandler(String channel, Object handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    @Override
    public void sendToDart(String channel, MethodCall call, MethodChannel.Result result) {
        callsToDart.computeIfAbsent(channel, k -> new ArrayList<>()).add(call);
        // Answers every call at once with notImplemented, since no Dart side exists; in Flutter
        // the result gets Dart's reply later, or an error or notImplemented from Dart.
        if (result != null) result.notImplemented();
    }

    /** The channels that have a handler, in the order they were set. */
    public List<String> channels() {
        return new ArrayList<>(handlers.keySet());
    }

    /** Dart calls a method on a channel; without a method handler there it is not implemented. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        Object handler = handlers.get(channel);
        if (handler instanceof MethodChannel.MethodCallHandler) {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), result);
        } else {
            result.notImplemented();
        }
    }

    /** Dart listens to a stream channel. */
    public void listen(String channel, Object arguments, EventChannel.EventSink sink) {
        streamHandler(channel).onListen(arguments, sink);
    }

    /** Dart cancels its subscription to a stream channel. */
    public void cancel(String channel, Object arguments) {
        streamHandler(channel).onCancel(arguments);
    }

    /** The calls the app sent to Dart on a channel, oldest first. */
    public List<MethodCall> callsToDart(String channel) {
        // The empty list returned for an unused channel is not stored, so adding to it records
        // nothing.
        return callsToDart.getOrDefault(channel, new ArrayList<>());
    }

    private EventChannel.StreamHandler streamHandler(String channel) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) {
            throw new IllegalStateException("no stream handler on " + channel);
        }
        return (EventChannel.StreamHandler) handler;
    }
}
