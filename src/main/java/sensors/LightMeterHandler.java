/*
 * Streams ambient light readings to Flutter. On listen it looks up the default light sensor and
 * registers a LightSensorListener bound to the sink at UI rate. With no sensor service or no light
 * sensor, it sends an UNAVAILABLE error instead. On cancel it unregisters that listener.
 */
package sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import io.flutter.plugin.common.EventChannel;

public final class LightMeterHandler implements EventChannel.StreamHandler {
    public final Context context;
    public LightSensorListener listener;
    public SensorManager sensorManager;

    public LightMeterHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor lightSensor = sensorManager == null
                ? null
                : sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        if (lightSensor == null) {
            eventSink.error("UNAVAILABLE", "No ambient light sensor on this device.", null);
            return;
        }

        listener = new LightSensorListener(eventSink);
        sensorManager.registerListener(
                listener, lightSensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onCancel(Object arguments) {
        // Handles a cancel that follows a failed listen, where no listener was created.
        if (sensorManager != null && listener != null) {
            sensorManager.unregisterListener(listener);
            listener = null;
        }
    }
}
