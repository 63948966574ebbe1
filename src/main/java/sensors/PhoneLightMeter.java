/*
 * Serves ambient light readings and two helper calls over a pair of channels that the constructor
 * creates and binds. The method channel answers isAvailable with whether a default light sensor
 * exists, and runs the supplied callback for keepScreenOn. The event channel registers this object
 * as the sensor listener at the fastest rate. Each event becomes a map of lux, sensor timestamp
 * and delivery delay. The sink field acts as the switch: readings go out only while it is
 * non-null.
 */
package sensors;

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

public final class PhoneLightMeter
    implements EventChannel.StreamHandler, SensorEventListener {

  public final Context context;
  public final EventChannel readingsChannel;
  public final MethodChannel methodChannel;
  public SensorManager sensorManager;
  public EventChannel.EventSink sink;

  public PhoneLightMeter(Context context, BinaryMessenger messenger,
      Runnable keepScreenOnCallback) {
    this.context = context;
    readingsChannel = new EventChannel(messenger, READINGS_CHANNEL);
    readingsChannel.setStreamHandler(this);
    methodChannel = new MethodChannel(messenger, METHOD_CHANNEL);
    methodChannel.setMethodCallHandler((call, result) -> {
      // Looks up the service on its own, so it answers whether or not a stream is active.
      if ("isAvailable".equals(call.method)) {
        SensorManager manager =
            (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        result.success(manager != null && manager.getDefaultSensor(Sensor.TYPE_LIGHT) != null);
      } else if ("keepScreenOn".equals(call.method)) {
        keepScreenOnCallback.run();
        result.success(null);
      } else {
        result.notImplemented();
      }
    });
  }

  @Override
  public void onListen(Object arguments, EventChannel.EventSink eventSink) {
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    // Removes any earlier registration so a repeated listen does not stack a second one.
    sensorManager.unregisterListener(this);
    sink = eventSink;
    Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    if (sensor == null || !sensorManager.registerListener(
        this, sensor, SensorManager.SENSOR_DELAY_FASTEST, 0)) {
      sink.error(
          "UNAVAILABLE", "Cannot start ambient light sensor", null);
      // Cleared after the error so stray events are dropped by onSensorChanged.
      sink = null;
    }
  }

  @Override
  public void onCancel(Object arguments) {
    if (sensorManager != null) {
      sensorManager.unregisterListener(this);
    }
    sink = null;
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    if (sink == null) {
      return;
    }
    Map<String, Object> reading = new HashMap<>();
    reading.put("lux", (double) event.values[0]);
    // Nanoseconds divided by 1000 give microseconds.
    reading.put("timestampUs", event.timestamp / 1000L);
    reading.put(
        "deliveryUs",
        Math.max(0L, (SystemClock.elapsedRealtimeNanos() - event.timestamp) / 1000L));
    sink.success(reading);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    // Accuracy isn't part of the reading contract.
  }

  private static final String READINGS_CHANNEL =
      "planit/phone_light_meter/readings";
  private static final String METHOD_CHANNEL = "planit/phone_light_meter";

}
