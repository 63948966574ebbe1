package com.solriza.planitlive

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import sensors.SensorPlugin

/**
 * The Flutter activity: creates the native handlers and registers each on its channel.
 */
class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor
        // Orientation, light, keep-screen-on and the phone light meter.
        flutterEngine.plugins.add(SensorPlugin())
    }

    companion object {
        @JvmField
        val NONE = 0
    }
}
