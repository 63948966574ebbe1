/*
 * Flutter plugin that connects four channel surfaces: a rotation stream served here through
 * RotationSensorListener, a light stream served by LightMeterHandler, a keep-screen-on method
 * channel, and the PhoneLightMeter channels. Engine attach creates the channels and engine detach
 * tears them down. Activity attach supplies the Activity and WindowManager that rotation events
 * and window-flag changes need. The keep-screen-on flag is on whenever either screenOnRequested or
 * screenOnHeld is set, and updateWindowFlags applies it only while an activity is present.
 */
package app.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.WindowManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import delegates.ChannelDelegate;

public class SensorPlugin implements FlutterPlugin, ActivityAware, EventChannel.StreamHandler, MethodChannel.MethodCallHandler {
    /**
     * Latest accuracy status, written by RotationSensorListener and read on every rotation event.
     */
    public int accuracy;
    public Activity activity;
    public Context context;
    /**
     * Non-null only while an activity is attached; rotation events are dropped while it is null.
     */
    public WindowManager windowManager;
    public EventChannel sensorChannel;
    public RotationSensorListener rotationListener;
    public SensorManager sensorManager;

    // Ambient light meter channel (EventChannel "plugins.aeyrium.com/light_meter").
    public EventChannel lightChannel;
    public LightMeterHandler lightMeterHandler;

    // Keep-screen-on channel ("plugins.aeyrium.com/screen").
    public MethodChannel screenChannel;
    /**
     * Set only through setKeepScreenOn and cleared on a full activity detach.
     */
    public boolean screenOnRequested;
    /**
     * Second reason to keep the screen on; both activity detach and engine detach clear it.
     */
    public boolean screenOnHeld;

    // Phone ambient-light meter channels.
    public PhoneLightMeter phoneLightMeter;

    /**
     * With no activity this does nothing, and the booleans are applied when onAttachedToActivity
     * next calls it.
     */
    public final void updateWindowFlags() {
        Activity a = activity;
        if (a == null) {
            return;
        }
        if (screenOnRequested || screenOnHeld) {
            a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        this.activity = binding.getActivity();
        // The rotation listener reads the display rotation through this window manager.
        this.windowManager = this.activity.getWindow().getWindowManager();
        // Re-apply a keep-screen-on request that is still held.
        updateWindowFlags();
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        this.context = binding.getApplicationContext();
        this.sensorChannel =
                new EventChannel(binding.getBinaryMessenger(), "plugins.aeyrium.com/sensor");
        this.sensorChannel.setStreamHandler(this);

        this.lightMeterHandler = new LightMeterHandler(this.context);
        this.lightChannel =
                new EventChannel(
                        binding.getBinaryMessenger(), "plugins.aeyrium.com/light_meter");
        this.lightChannel.setStreamHandler(this.lightMeterHandler);

        this.screenChannel =
                new MethodChannel(binding.getBinaryMessenger(), "plugins.aeyrium.com/screen");
        this.screenChannel.setMethodCallHandler(this);

        this.phoneLightMeter =
                new PhoneLightMeter(
                        this.context,
                        binding.getBinaryMessenger(),
                        new ChannelDelegate(this, 23));
    }

    @Override
    public void onCancel(Object arguments) {
        // The guard makes cancel a no-op after a failed listen. Clearing the field prevents a
        // second unregister.
        if (this.sensorManager != null && this.rotationListener != null) {
            this.sensorManager.unregisterListener(this.rotationListener);
            this.rotationListener = null;
        }
    }

    @Override
    public void onDetachedFromActivity() {
        // Both reasons are cleared and the flags updated before the activity reference is dropped,
        // because updateWindowFlags needs the activity to clear the window flag.
        this.screenOnRequested = false;
        this.screenOnHeld = false;
        updateWindowFlags();
        this.activity = null;
        this.windowManager = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // The keep-screen-on booleans are kept here, so a reattach after the config change
        // reapplies the flag on the new activity.
        this.activity = null;
        this.windowManager = null;
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // PhoneLightMeter is stopped before its handlers are detached, so its sensor listener is
        // unregistered while the meter is still reachable.
        if (this.phoneLightMeter != null) {
            this.phoneLightMeter.onCancel(null);
            this.phoneLightMeter.readingsChannel.setStreamHandler(null);
            this.phoneLightMeter.methodChannel.setMethodCallHandler(null);
            this.phoneLightMeter = null;
        }
        // Only screenOnHeld is cleared; screenOnRequested stays as Dart last set it.
        this.screenOnHeld = false;
        updateWindowFlags();
        if (this.sensorManager != null && this.rotationListener != null) {
            this.sensorManager.unregisterListener(this.rotationListener);
            this.rotationListener = null;
        }
        if (this.sensorChannel != null) {
            this.sensorChannel.setStreamHandler(null);
            this.sensorChannel = null;
        }
        if (this.lightChannel != null) {
            this.lightChannel.setStreamHandler(null);
            this.lightChannel = null;
        }
        if (this.screenChannel != null) {
            this.screenChannel.setMethodCallHandler(null);
            this.screenChannel = null;
        }
        // Cancelling unregisters any light listener that is still registered before the handler
        // reference is dropped.
        if (this.lightMeterHandler != null) {
            this.lightMeterHandler.onCancel(null);
        }
        this.lightMeterHandler = null;
        this.context = null;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        // A missing service and a missing rotation sensor both end in the same UNAVAILABLE error.
        this.sensorManager = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));

        Sensor rotationSensor = null;

        if (this.sensorManager != null) {
            rotationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }

        if (rotationSensor == null) {
            eventSink.error("UNAVAILABLE", "No rotation vector sensor on this device.", null);
            return;
        }

        // The listener gets this plugin so it can share accuracy and windowManager with it.
        this.rotationListener = new RotationSensorListener(this, eventSink);
        this.sensorManager.registerListener(
                this.rotationListener, rotationSensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (!"setKeepScreenOn".equals(call.method)) {
            result.notImplemented();
            return;
        }
        // Only an argument that is exactly Boolean true turns this on; null, false or any other
        // type counts as false.
        screenOnRequested = Boolean.TRUE.equals(call.arguments());
        updateWindowFlags();
        result.success(null);
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // Reattaching runs the full attach path, which restores the window manager and reapplies
        // the keep-screen-on state.
        this.onAttachedToActivity(binding);
    }
}
