package com.solriza.planitlive

import app.photo.ServiceDispatcher
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import sensors.SensorPlugin

/**
 * The Flutter activity: creates the native handlers and registers each on its channel.
 */
class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor
        // Device: hardwareId.
        MethodChannel(messenger, "planit/device").setMethodCallHandler(ServiceDispatcher(0))
        // Orientation, light, keep-screen-on and the phone light meter.
        flutterEngine.plugins.add(SensorPlugin())
    }

    companion object {
        @JvmField
        val NONE = 0
    }
}
