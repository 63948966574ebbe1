package com.solriza.planitlive

import app.photo.ClassicPairingHandler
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
        // Orientation, light, keep-screen-on and the phone light meter.
        flutterEngine.plugins.add(SensorPlugin())
        // Bluetooth classic pairing.
        MethodChannel(messenger, "planit/classic_pairing").setMethodCallHandler(ClassicPairingHandler(this))
    }

    companion object {
        @JvmField
        val NONE = 0
    }
}
