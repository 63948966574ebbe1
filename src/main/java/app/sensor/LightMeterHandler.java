/*
 * Streams ambient light readings to a Flutter event channel. On listen it looks up the default
 * light sensor, and it reports UNAVAILABLE when the sensor or the sensor service is missing.
 * Otherwise it registers a LightSensorListener at UI rate, and cancel unregisters that listener.
 */
package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import io.flutter.plugin.common.EventChannel;

public final class LightMeterHandler implements EventChannel.StreamHandler {
    public final Context context;
    public SensorManager sensorManager;
    public LightSensorListener listener;

    public LightMeterHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        this.sensorManager =
                ((SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE));

        Sensor lightSensor = null;

        if (this.sensorManager != null) {
            lightSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        }

        // A null sensor manager also leaves this null, so a missing service and a missing sensor
        // produce the same error.
        if (lightSensor == null) {
            eventSink.error("UNAVAILABLE", "No ambient light sensor on this device.", null);
            return;
        }

        this.listener = new LightSensorListener(eventSink);
        this.sensorManager.registerListener(
                this.listener, lightSensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onCancel(Object arguments) {
        // The guard turns cancel into a no-op after a failed listen. Clearing the listener keeps a
        // repeated cancel from unregistering again.
        if (this.sensorManager != null && this.listener != null) {
            this.sensorManager.unregisterListener(this.listener);
            this.listener = null;
        }
    }
}
