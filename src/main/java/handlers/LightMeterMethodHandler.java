/*
 * Answers Flutter method calls for the phone light meter, but only when kind is 4. isAvailable
 * reports whether a default light sensor exists, and keepScreenOn runs the delegate and answers
 * null. Any other kind or method answers notImplemented.
 */
package handlers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import app.sensor.PhoneLightMeter;
import delegates.ChannelDelegate;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Merged method handler: kind picks the channel served. Kind 4 is the phone light meter's
 * isAvailable and keepScreenOn.
 */
public final class LightMeterMethodHandler implements MethodChannel.MethodCallHandler {
    public final PhoneLightMeter meter;
    public final ChannelDelegate delegate;
    public final Context context;
    public final int kind;

    public LightMeterMethodHandler(PhoneLightMeter meter, ChannelDelegate delegate, Context context, int kind) {
        this.meter = meter;
        this.delegate = delegate;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (this.kind != 4) {
            result.notImplemented();
            return;
        }
        // Looks the sensor up on every call without registering anything.
        if ("isAvailable".equals(call.method)) {
            SensorManager manager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
            // A missing sensor service answers false instead of throwing, so Dart always receives
            // a boolean.
            result.success(manager != null && manager.getDefaultSensor(Sensor.TYPE_LIGHT) != null);
        } else if ("keepScreenOn".equals(call.method)) {
            // The delegate runs synchronously before success, so Dart's call completes only after
            // it returns.
            this.delegate.run();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}
