/*
 * Turns rotation vector events into orientation output. Each event stores its accuracy status on
 * the plugin, converts the vector to a rotation matrix and passes it to
 * SensorPlugin.emitOrientation, together with a heading accuracy angle when one is available.
 */
package sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import io.flutter.plugin.common.EventChannel;

// Preferred path: orientation from a rotation vector sensor.
public final class RotationVectorListener implements SensorEventListener {
    public final EventChannel.EventSink sink;
    public final SensorPlugin plugin;

    public RotationVectorListener(SensorPlugin plugin, EventChannel.EventSink sink) {
        this.plugin = plugin;
        this.sink = sink;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        plugin.accuracy = event.accuracy;
        float[] R = new float[9];
        SensorManager.getRotationMatrixFromVector(R, event.values);
        // A fifth value, when present and non-negative, is turned into degrees, e.g. 0.1 gives
        // about 5.73. Otherwise NaN makes emitOrientation fall back on the status level.
        double accuracy = (event.values.length >= 5 && event.values[4] >= 0)
                ? Math.toDegrees(event.values[4]) // event.values[4] is accuracy in radians
                : Double.NaN;
        SensorPlugin.emitOrientation(plugin, R, accuracy, sink, plugin.accuracy);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int acc) {
        plugin.accuracy = acc;
    }
}
