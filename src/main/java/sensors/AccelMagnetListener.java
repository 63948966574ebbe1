/*
 * Derives device orientation from raw accelerometer and magnetometer samples. Accelerometer events
 * only cache the latest vector. Each magnetometer event caches its vector and accuracy status and,
 * once an accelerometer sample exists, builds a rotation matrix and passes it to
 * SensorPlugin.emitOrientation with no accuracy angle. Output therefore follows the magnetometer's
 * event rate.
 */
package sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import io.flutter.plugin.common.EventChannel;

// Fallback. Gyroscope-less fusion using accelerometer + magnetometer.
public final class AccelMagnetListener implements SensorEventListener {
    public final EventChannel.EventSink sink;
    public final SensorPlugin plugin;
    public final float[] accel = new float[3];
    public final float[] magnet = new float[3];
    /**
     * Stays false until the first accelerometer event, so no matrix is built from the zero-filled
     * accel array.
     */
    public boolean hasAccel = false;
    public int accuracy = SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM;

    public AccelMagnetListener(SensorPlugin plugin, EventChannel.EventSink sink) {
        this.plugin = plugin;
        this.sink = sink;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, accel, 0, 3);
            hasAccel = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magnet, 0, 3);
            accuracy = event.accuracy;
            if (hasAccel) {
                float[] R = new float[9];
                // When getRotationMatrix reports failure, as in free fall, this event emits
                // nothing.
                if (SensorManager.getRotationMatrix(R, null, accel, magnet)) {
                    // NaN as the angle makes emitOrientation pick its estimate from the status
                    // level alone, e.g. 15 degrees for medium.
                    SensorPlugin.emitOrientation(plugin, R, Double.NaN, sink, accuracy);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int acc) {
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            accuracy = acc;
        }
    }
}
