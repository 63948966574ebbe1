package com.solriza.planitlive

import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Build
import app.camera.ApiCompat
import app.photo.ClassicPairingHandler
import app.photo.ExecutorTask
import app.photo.UsbCameraBridge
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
        // USB camera: its channel, and its device receiver for attach and detach while this lives.
        val usb = UsbCameraBridge(this)
        usbCameraBridge = usb
        usb.channel = MethodChannel(messenger, "planit/usb_camera").also { it.setMethodCallHandler(usb) }
        val usbFilter = IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ApiCompat.registerReceiverCompat(this, usb.deviceReceiver, usbFilter)
        else registerReceiver(usb.deviceReceiver, usbFilter)
    }

    var usbCameraBridge: UsbCameraBridge? = null

    override fun onDestroy() {
        // The USB camera: no more work; an open session is released once the control work ends.
        usbCameraBridge?.let { usb ->
            unregisterReceiver(usb.deviceReceiver)
            usb.controlExecutor.shutdown()
            usb.bulkExecutor.shutdown()
            synchronized(usb.lock) { usb.takeSession() }?.let { Thread(ExecutorTask(usb, it, 1)).start() }
        }
        super.onDestroy()
    }

    companion object {
        @JvmField
        val NONE = 0
    }
}
