// Stand-in for the Flutter engine's BinaryMessenger: routes channel calls in process, no codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets the handler of a channel: a MethodChannel.MethodCallHandler or an EventChannel.StreamHandler. */
    void setHandler(String channel, Object handler);

    /** A call from the app to Dart on that channel. */
    void sendToDart(String channel, MethodCall call, MethodChannel.Result result);
}
