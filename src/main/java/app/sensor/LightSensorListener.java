/*
 * Forwards each light-sensor reading to a Flutter event sink as a Double lux value, and ignores
 * accuracy changes.
 */
package app.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import io.flutter.plugin.common.EventChannel;

public final class LightSensorListener implements SensorEventListener {
    public final EventChannel.EventSink eventSink;

    public LightSensorListener(EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from other sensor types are dropped, because values[0] is lux only for the light
        // sensor.
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            Double lux = Double.valueOf(event.values[0]);
            this.eventSink.success(lux);
        }
    }
}
