package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import delegates.ChannelDelegate;
import handlers.LightMeterMethodHandler;

/// Ambient-light (lux) sensor surface backed by the device's own `Sensor.TYPE_LIGHT`
/// (via [SensorManager]).
///
/// - Readings EventChannel: each sensor event sends a `{lux, timestampUs, deliveryUs}`
///   map. The `timestampUs` is the sensor's own event timestamp.
/// - MethodChannel: calls are handled by [LightMeterMethodHandler].
public final class PhoneLightMeter implements EventChannel.StreamHandler, SensorEventListener {
    public final Context context;
    /**
     * Public so that SensorPlugin can clear both handlers when detaching from the engine.
     */
    public final EventChannel readingsChannel;
    public final MethodChannel methodChannel;

    public SensorManager sensorManager;
    public EventChannel.EventSink eventSink;

    public PhoneLightMeter(
            Context context,
            BinaryMessenger binaryMessenger,
            ChannelDelegate delegate) {
        this.context = context;

        this.readingsChannel =
                new EventChannel(binaryMessenger, "planit/phone_light_meter/readings");
        this.readingsChannel.setStreamHandler(this);

        this.methodChannel = new MethodChannel(binaryMessenger, "planit/phone_light_meter");
        this.methodChannel.setMethodCallHandler(
                new LightMeterMethodHandler(this, delegate, context, 4));
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        SensorManager sm =
                (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        this.sensorManager = sm;
        // Tear down any stale listener first so a double onListen never leaves a
        // dangling listener.
        sm.unregisterListener(this);
        this.eventSink = eventSink;

        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
        // A max report latency of 0 turns off batching, so each reading is delivered as soon as it
        // is produced. If registration fails, control falls through to the error.
        if (sensor != null && sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST, 0)) {
            return;
        }
        eventSink.error("UNAVAILABLE", "Cannot start ambient light sensor", null);
        // With the sink cleared, onSensorChanged ignores any event that arrives after the error.
        this.eventSink = null;
    }

    @Override
    public void onCancel(Object arguments) {
        if (this.sensorManager != null) {
            // Removes this listener from every sensor it was registered for.
            this.sensorManager.unregisterListener(this);
        }
        this.eventSink = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The sink is read once, so a concurrent onCancel cannot null it between the check and the
        // send.
        EventChannel.EventSink sink = this.eventSink;
        if (sink == null) return;
        Map<String, Object> data = new HashMap<>();
        data.put("lux", (double) event.values[0]);
        // SensorEvent.timestamp is in nanoseconds on the monotonic
        // SystemClock.elapsedRealtimeNanos() domain; convert to microseconds.
        data.put("timestampUs", event.timestamp / 1000L);
        // Delivery latency vs. "now" on the same domain; clamp at zero.
        long nowNs = SystemClock.elapsedRealtimeNanos();
        // Example: timestamp 5,000,000 ns and now 5,750,000 ns give 750 µs. A timestamp ahead of
        // now gives 0.
        long t = (nowNs - event.timestamp) / 1000L;
        data.put("deliveryUs", Math.max(0L, t));
        sink.success(data);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
