/*
 * Checks the sensor streams and methods the app exposes over event and method channels:
 * orientation from rotation-vector sensors or from accelerometer plus magnetometer, lux from the
 * light sensor, and keep-screen-on toggles. Tests add shadow sensors before listening, because a
 * stream opened with no matching sensor answers UNAVAILABLE. Events sent to the shadow manager
 * reach the listeners the app registered when the stream was listened to.
 */
package com.solriza.planitlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.WindowManager;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorChannelsTest {
    /** Events of a stream as Dart sees them. */
    static final class Sink implements EventChannel.EventSink {
        /**
         * Keeps every event in order but only the code of the last error.
         */
        final List<Object> events = new ArrayList<>();
        String error;

        @Override public void success(Object event) { events.add(event); }
        @Override public void error(String code, String message, Object details) { error = code; }
        @Override public void endOfStream() { }
    }

    /**
     * These fields are built per test, so each test gets a fresh activity and its own sensor list.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final DartExecutor dart = main.getFlutterEngine().getDartExecutor();

    private Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, int accuracy, float... values) {
        // The timestamp is 5_000_123_456 ns; the light reading reports it as 5_000_123 µs, divided
        // by 1000 with the remainder dropped.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setAccuracy(accuracy).setTimestamp(5_000_123_456L).build());
    }

    /** Listens to the orientation stream, sends the events and checks [pitch, azimuth, error]. */
    private void assertOrientation(double pitch, double error, Runnable events) {
        Sink sink = new Sink();
        dart.listen("plugins.aeyrium.com/sensor", null, sink);
        events.run();
        dart.cancel("plugins.aeyrium.com/sensor", null);
        // Only the last event counts, so earlier partial results don't affect the check.
        double[] o = (double[]) sink.events.get(sink.events.size() - 1);
        // Index 0 is pitch, index 2 the heading checked modulo 360 so that 0 and 360 both pass,
        // and index 3 the error in degrees; index 1 is not checked.
        assertEquals(pitch, o[0], 0.01);
        assertEquals(0, Math.IEEEremainder(o[2], 360), 0.01);
        assertEquals(error, o[3], 0.01);
    }

    // The phone held upright, its camera 10 degrees above the horizon, facing north.
    private static final float SIN50 = (float) Math.sin(Math.toRadians(50)), COS50 = (float) Math.cos(Math.toRadians(50));

    @Test
    public void orientationThroughEachSensorPath() {
        // Rotation vector, heading accuracy 0.1 rad (5.7 degrees) at high accuracy.
        Sensor rotation = add(Sensor.TYPE_ROTATION_VECTOR);
        // The quaternion (sin 50°, 0, 0, cos 50°) is a 100° turn about the device x axis, 90° to
        // stand the phone up plus 10°; the fifth value, 0.1 rad, is 5.73°.
        assertOrientation(10, 5.73, () -> send(rotation, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, SIN50, 0, 0, COS50, 0.1f));
        sensors.removeSensor(rotation);
        // Geomagnetic rotation vector; low accuracy raises the error to 25 degrees.
        Sensor geomagnetic = add(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
        // Same quaternion, but LOW accuracy gives 25° of error instead of the 5.73° from the 0.1
        // rad.
        assertOrientation(10, 25, () -> send(geomagnetic, SensorManager.SENSOR_STATUS_ACCURACY_LOW, SIN50, 0, 0, COS50, 0.1f));
        sensors.removeSensor(geomagnetic);
        // Accelerometer and magnetometer, the phone upright facing north; medium accuracy gives 15.
        Sensor accel = add(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = add(Sensor.TYPE_MAGNETIC_FIELD);
        // Gravity along +y alone puts the phone upright with pitch 0; the field (0, −40, −22)
        // points down and toward −z, the way the back camera faces, so the heading is north.
        assertOrientation(0, 15, () -> {
            send(accel, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0, 9.81f, 0);
            send(magnet, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM, 0, -40f, -22f);
        });
    }

    @Test
    public void orientationAndLightAnswerAnErrorWithoutSensors() {
        Sink orientation = new Sink();
        dart.listen("plugins.aeyrium.com/sensor", null, orientation);
        // The error arrives during listen itself, before any event.
        assertEquals("UNAVAILABLE", orientation.error);
        Sink light = new Sink();
        dart.listen("plugins.aeyrium.com/light_meter", null, light);
        assertEquals("UNAVAILABLE", light.error);
        Answer available = new Answer();
        dart.invokeMethod("planit/phone_light_meter", "isAvailable", null, available);
        assertEquals(false, available.value);
    }

    @Test
    public void lightStreamAndPhoneLightMeter() {
        Sensor light = add(Sensor.TYPE_LIGHT);
        Sink lux = new Sink();
        dart.listen("plugins.aeyrium.com/light_meter", null, lux);
        Sink readings = new Sink();
        dart.listen("planit/phone_light_meter/readings", null, readings);
        send(light, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 320f);
        // One reading reaches both streams: a bare double on one, and a map with lux and a
        // microsecond timestamp on the other.
        assertEquals(List.of(320.0), lux.events);
        Map<?, ?> reading = (Map<?, ?>) readings.events.get(0);
        assertEquals(320.0, reading.get("lux"));
        assertEquals(5_000_123L, reading.get("timestampUs"));

        Answer available = new Answer();
        dart.invokeMethod("planit/phone_light_meter", "isAvailable", null, available);
        assertEquals(true, available.value);
        // The answer is discarded; only the window flag is checked.
        dart.invokeMethod("planit/phone_light_meter", "keepScreenOn", null, new Answer());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void setKeepScreenOnSetsAndClearsTheWindowFlag() {
        // A separate activity is used, and one Answer is reused because only the window flag is
        // checked: true sets it and false clears it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        Answer answer = new Answer();

        dart.invokeMethod("plugins.aeyrium.com/screen", "setKeepScreenOn", true, answer);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        dart.invokeMethod("plugins.aeyrium.com/screen", "setKeepScreenOn", false, answer);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
