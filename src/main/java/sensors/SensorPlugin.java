/*
 * Flutter plugin that wires an orientation stream, a light stream, a screen method channel and a
 * PhoneLightMeter, and owns the keep-screen-on window flag. Engine attachment creates the
 * channels. Activity attachment supplies the window and window manager that the flag and
 * emitOrientation need. The orientation stream tries the rotation vector, then the geomagnetic
 * rotation vector, then accelerometer plus magnetometer. Each of these listeners ends in
 * emitOrientation, which adjusts for display rotation and sends angles in degrees with an accuracy
 * estimate.
 */
package sensors;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class SensorPlugin implements FlutterPlugin, ActivityAware, EventChannel.StreamHandler, MethodChannel.MethodCallHandler {
  public SensorManager sensorManager;
  public Sensor sensor;
  public EventChannel sensorChannel;
  public EventChannel lightMeterChannel;
  public LightMeterHandler lightMeterHandler;
  public MethodChannel screenChannel;
  public PhoneLightMeter phoneLightMeter;
  public Context context;
  public SensorEventListener sensorListener;
  public WindowManager windowManager;
  public Activity activity;
  /**
   * Status level written by RotationVectorListener; AccelMagnetListener keeps its own.
   */
  public int accuracy;
  public boolean keepScreenOn = false;
  public boolean resumed = false;

  // Keeps the screen on while either keepScreenOn or resumed is set.
  public void applyKeepScreenOn() {
    // With no activity there is no window to flag; the next attach applies the current state.
    if (activity == null) {
      return;
    }
    if (keepScreenOn || resumed) {
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  /**
   * Emits nothing while no activity is attached, because display rotation comes from the window
   * manager.
   */
  public static void emitOrientation(SensorPlugin plugin, float[] rotationMatrix,
                                     double accuracyAngle, EventChannel.EventSink sink, int accuracy) {
    WindowManager wm = plugin.windowManager;
    if (wm == null) {
      return;
    }
    float[] orientation = new float[3];
    SensorManager.getOrientation(rotationMatrix, orientation);

    float yaw = orientation[0];
    float pitch = orientation[1];
    float roll = orientation[2];

    int axisX;
    int axisY;
    double azimuth;
    // Pitch and roll come from a remapped matrix matching the current display rotation. Azimuth
    // instead combines the unremapped angles, e.g. in portrait yaw 1.0 and roll 0.2 give 0.8 rad,
    // about 45.8 degrees.
    switch (wm.getDefaultDisplay().getRotation()) {
      case android.view.Surface.ROTATION_90:
        axisX = SensorManager.AXIS_Z;
        axisY = SensorManager.AXIS_MINUS_X;
        azimuth = yaw + pitch + Math.PI / 2;
        break;
      case android.view.Surface.ROTATION_180:
        axisX = SensorManager.AXIS_MINUS_X;
        axisY = SensorManager.AXIS_MINUS_Z;
        azimuth = yaw + roll;
        break;
      case android.view.Surface.ROTATION_270:
        axisX = SensorManager.AXIS_MINUS_Z;
        axisY = SensorManager.AXIS_X;
        azimuth = yaw - pitch - Math.PI / 2;
        break;
      case android.view.Surface.ROTATION_0:
      default:
        axisX = SensorManager.AXIS_X;
        axisY = SensorManager.AXIS_Z;
        azimuth = yaw - roll;
    }

    float[] adjustedRotationMatrix = new float[9];
    SensorManager.remapCoordinateSystem(
      rotationMatrix, axisX, axisY, adjustedRotationMatrix);

    float[] adjustedOrientation = new float[3];
    SensorManager.getOrientation(adjustedRotationMatrix, adjustedOrientation);

    // Signs are flipped relative to getOrientation's output.
    double pitchDeg = -Math.toDegrees(adjustedOrientation[1]);
    double rollDeg = -Math.toDegrees(adjustedOrientation[2]);
    double azimuthDeg = Math.toDegrees(azimuth);

    // The fourth output is an accuracy estimate in degrees. A reported angle is capped at 10 for
    // high and 15 for medium, raised to at least 25 for low or unreliable, and used as is for
    // other values. Without one, the status picks 5, 15 or 35. E.g. high with 12.0 gives 10.0,
    // while low with 12.0 gives 25.0.
    double fallback;
    switch (accuracy) {
      case SensorManager.SENSOR_STATUS_ACCURACY_HIGH: // 3
        fallback = 5.0;
        if (!Double.isNaN(accuracyAngle)) {
          fallback = Math.min(accuracyAngle, 10.0);
        }
        break;
      case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM: // 2
        fallback = 15.0;
        if (!Double.isNaN(accuracyAngle)) {
          fallback = Math.min(accuracyAngle, 15.0);
        }
        break;
      case SensorManager.SENSOR_STATUS_ACCURACY_LOW: // 1
      case SensorManager.SENSOR_STATUS_UNRELIABLE:   // 0
        fallback = 35.0;
        if (!Double.isNaN(accuracyAngle)) {
          fallback = Math.max(accuracyAngle, 25.0);
        }
        break;
      default:
        fallback = 35.0;
        if (!Double.isNaN(accuracyAngle)) {
          fallback = accuracyAngle;
        }
        break;
    }

    sink.success(new double[]{pitchDeg, rollDeg, azimuthDeg, fallback});
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    // The application context is what onListen and both light handlers query for the sensor
    // service.
    context = flutterPluginBinding.getApplicationContext();

    sensorChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(),
      "plugins.aeyrium.com/sensor");
    sensorChannel.setStreamHandler(this);

    lightMeterHandler = new LightMeterHandler(context);
    lightMeterChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(),
      "plugins.aeyrium.com/light_meter");
    lightMeterChannel.setStreamHandler(lightMeterHandler);

    screenChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(),
      "plugins.aeyrium.com/screen");
    screenChannel.setMethodCallHandler(this);

    // Phone ambient light meter: lux readings over an EventChannel plus a MethodChannel.
    phoneLightMeter = new PhoneLightMeter(
        context, flutterPluginBinding.getBinaryMessenger(), () -> {
          // The light meter asked to keep the screen on.
          resumed = true;
          // Setting resumed rather than keepScreenOn means setKeepScreenOn(false) leaves the flag
          // on until a detach resets resumed.
          applyKeepScreenOn();
        });
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
    activity = activityPluginBinding.getActivity();
    // emitOrientation reads display rotation from this; applying here restores a flag set before
    // attachment.
    windowManager = activity.getWindow().getWindowManager();
    applyKeepScreenOn();
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if ("setKeepScreenOn".equals(call.method)) {
      // Any argument other than Boolean true, including null, turns the flag off.
      keepScreenOn = Boolean.TRUE.equals(call.arguments());
      applyKeepScreenOn();
      result.success(null);
    } else {
      result.notImplemented();
    }
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
    // Repeats the normal attach so the new window gets the flag and rotation source.
    onAttachedToActivity(activityPluginBinding);
  }

  @Override
  public void onDetachedFromActivity() {
    // A full detach resets both flags and clears the window flag while the activity is still
    // reachable.
    keepScreenOn = false;
    resumed = false;
    applyKeepScreenOn();
    windowManager = null;
    activity = null;
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // Keeps both flags so the reattach can apply them to the new window.
    windowManager = null;
    activity = null;
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // The light meter is stopped first, then its channel handlers are removed.
    if (phoneLightMeter != null) {
      phoneLightMeter.onCancel(null);
      phoneLightMeter.readingsChannel.setStreamHandler(null);
      phoneLightMeter.methodChannel.setMethodCallHandler(null);
      phoneLightMeter = null;
    }

    // Clear the handlers so their callbacks can't outlive the engine,
    // then drop the references for GC.
    resumed = false;
    // Clears the window flag only if keepScreenOn is false and an activity is still attached.
    applyKeepScreenOn();
    if (sensorManager != null && sensorListener != null) {
      sensorManager.unregisterListener(sensorListener);
      sensorListener = null;
    }
    if (sensorChannel != null) {
      sensorChannel.setStreamHandler(null);
      sensorChannel = null;
    }
    if (lightMeterChannel != null) {
      lightMeterChannel.setStreamHandler(null);
      lightMeterChannel = null;
    }
    if (screenChannel != null) {
      screenChannel.setMethodCallHandler(null);
      screenChannel = null;
    }
    if (lightMeterHandler != null) {
      // Unregisters the light sensor listener.
      lightMeterHandler.onCancel(null);
    }
    lightMeterHandler = null;
    context = null;
  }

  @Override
  public void onListen(Object arguments, EventChannel.EventSink eventSink) {
    // The manager is kept so onCancel and engine detach can unregister the listener.
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    if (sensorManager == null) {
      eventSink.error("UNAVAILABLE", "No sensor service on this device.", null);
      return;
    }

    // Prefer the rotation vector; fall back to the geomagnetic rotation vector.
    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    if (sensor == null) {
      sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
    }

    if (sensor != null) {
      sensorListener = new RotationVectorListener(this, eventSink);
      sensorManager.registerListener(
        sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
      return;
    }

    // Fallback path for older devices: fuse accelerometer + magnetometer ourselves.
    Sensor accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    Sensor mag = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    // Fusion needs both sensors; one listener takes both streams and tells them apart by sensor
    // type.
    if (accel != null && mag != null) {
      sensorListener = new AccelMagnetListener(this, eventSink);
      sensorManager.registerListener(
        sensorListener, accel, SensorManager.SENSOR_DELAY_UI);
      sensorManager.registerListener(
        sensorListener, mag, SensorManager.SENSOR_DELAY_UI);
      return;
    }

    // Reached only when neither rotation vector type nor the accelerometer and magnetometer pair
    // exists.
    eventSink.error("UNAVAILABLE", "No orientation sensors on this device.", null);
  }

  @Override
  public void onCancel(Object arguments) {
    // A cancel with no active listener does nothing; sensorManager stays set.
    if (sensorManager != null && sensorListener != null) {
      sensorManager.unregisterListener(sensorListener);
      sensorListener = null;
    }
  }
}
