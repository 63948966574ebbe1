/*
 * Forwards each light event's first value, the illuminance in lux, to the Flutter sink as a
 * double, and ignores accuracy changes.
 */
package sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import io.flutter.plugin.common.EventChannel;

public final class LightSensorListener implements SensorEventListener {
    public final EventChannel.EventSink sink;

    public LightSensorListener(EventChannel.EventSink sink) {
        this.sink = sink;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            sink.success((double) event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Nothing to do here
    }
}
