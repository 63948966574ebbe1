/*
 * Hosts the Flutter engine and wires each method channel to its native handler, keeping the USB
 * camera bridge so onDestroy can tear it down. Results of activities started for photo pick, file
 * pick and screen-capture consent come back through onActivityResult. It routes them by request
 * code to the one pending MethodChannel.Result each flow holds, and clears that result before
 * answering it. Lens info collection keeps a set of seen sensor sizes across calls, and touch
 * dispatch records whether the window is obscured so it can be read later.
 */
package com.solriza.planitlive

import android.content.Intent
import android.content.IntentFilter
import android.hardware.camera2.CameraCharacteristics
import android.hardware.usb.UsbManager
import android.os.Build
import android.util.SizeF
import android.view.MotionEvent
import app.camera.ApiCompat
import app.photo.ApkUpdater
import app.photo.ClassicPairingHandler
import app.photo.ExecutorTask
import app.photo.PhotoPicker
import app.photo.PluginCallHandler
import app.photo.ServiceDispatcher
import app.photo.UsbCameraBridge
import flutter.mainthread.MainThreadResult
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.io.File
import sensors.SensorPlugin

/**
 * The Flutter activity: creates the native handlers and registers each on its channel.
 */
class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // The engine's DartExecutor is the binary messenger that every channel below is built on.
        val messenger = flutterEngine.dartExecutor
        // Device: hardwareId.
        MethodChannel(messenger, "planit/device").setMethodCallHandler(ServiceDispatcher(0))
        // Orientation, light, keep-screen-on and the phone light meter.
        flutterEngine.plugins.add(SensorPlugin())
        // Bluetooth classic pairing.
        MethodChannel(messenger, "planit/classic_pairing").setMethodCallHandler(ClassicPairingHandler(this))
        // USB camera: its channel, and its device receiver for attach and detach while this lives.
        val usb = UsbCameraBridge(this)
        // Kept in a field so onDestroy can unregister the receiver and release the session.
        usbCameraBridge = usb
        usb.channel = MethodChannel(messenger, "planit/usb_camera").also { it.setMethodCallHandler(usb) }
        val usbFilter = IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        // API 33 and up takes an export flag, which ApiCompat passes as not exported; older levels
        // register without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ApiCompat.registerReceiverCompat(this, usb.deviceReceiver, usbFilter)
        else registerReceiver(usb.deviceReceiver, usbFilter)
        // Photo pick, lens info, media, file pick and overlay: PluginCallHandler by mode 0 to 4.
        listOf("planit/photo_pick", "planit/lens_info", "planit/media", "planit/file_pick", "planit/overlay")
            .forEachIndexed { mode, channel -> MethodChannel(messenger, channel).setMethodCallHandler(PluginCallHandler(this, mode)) }
        // App update: the download runs off the main thread and answers on it.
        val apkChannel = MethodChannel(messenger, "planit/apk_update")
        val apkUpdater = ApkUpdater(this, apkChannel)
        apkChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "downloadApk" -> {
                    val answer = MainThreadResult(result)
                    // A missing "urls" or "length" makes !! throw here, on the handler's thread,
                    // before any download thread starts.
                    val urls = call.argument<List<String>>("urls")!!
                    // Read as Number because Flutter's standard codec sends small Dart ints as
                    // Integer and large ones as Long; a length of 5000000000 arrives as Long.
                    val length = call.argument<Number>("length")!!.toLong()
                    // The download blocks, so it runs on its own thread, and the wrapped answer is
                    // used from there.
                    Thread {
                        try {
                            answer.success(apkUpdater.downloadApk(urls, length).absolutePath)
                        } catch (e: Exception) {
                            // Any exception from the download becomes a DOWNLOAD_FAILED error
                            // carrying its message.
                            answer.error("DOWNLOAD_FAILED", e.message, null)
                        }
                    }.start()
                }
                "installApk" -> {
                    // Only the install is started here; the call answers null as soon as
                    // installApk returns.
                    apkUpdater.installApk(File(call.argument<String>("path")!!))
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        }
    }

    /**
     * Null until configureFlutterEngine runs, so onDestroy skips the USB teardown if the engine
     * was never configured.
     */
    var usbCameraBridge: UsbCameraBridge? = null

    override fun onDestroy() {
        // The USB camera: no more work; an open session is released once the control work ends.
        usbCameraBridge?.let { usb ->
            unregisterReceiver(usb.deviceReceiver)
            // With the receiver already removed, both executors are shut down so no new bridge
            // work is queued.
            usb.controlExecutor.shutdown()
            usb.bulkExecutor.shutdown()
            // The session is taken while holding the bridge's lock, and its release runs on a new
            // thread, so onDestroy does not wait for it.
            synchronized(usb.lock) { usb.takeSession() }?.let { Thread(ExecutorTask(usb, it, 1)).start() }
        }
        super.onDestroy()
    }

    // --- Photo and file pick, lens info, screen recording and overlay (PluginCallHandler) ---

    val lazyPhotoPick = lazy { PhotoPicker(this) }

    /** Sensor sizes of the lenses collected in the current getLensInfo scan. */
    val seenSensorSizes = mutableSetOf<SizeF>()

    /** Waiting for the screen-capture consent; answered true when recording started. */
    var arCaptureResult: MethodChannel.Result? = null
    /**
     * Request code of the screen-capture consent activity, matched in onActivityResult.
     */
    val screenRecordRequestCode = 23076
    var arOutputPath: String? = null

    /** True while the touches arrive with the window obscured by another one. */
    var overlayObscured = false

    /**
     * Only one file pick waits at a time; startFilePick refuses another while this is set.
     */
    private var filePickResult: MethodChannel.Result? = null
    private val filePickRequestCode = 23075

    /** Adds one map for the lens, unless a lens of the same sensor size was collected in this scan. */
    fun collectLensInfo(list: MutableList<Map<String, Any?>>, cameraId: String, chars: CameraCharacteristics) {
        val sensor = chars.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
        // Another camera id with an already seen physical sensor size is skipped; a lens with no
        // reported size is always added.
        if (sensor != null && !seenSensorSizes.add(sensor)) return
        val focals = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
        // focalLength35 scales the first focal length by 36 over the sensor width: 4.25 mm on a
        // 6.17 mm wide sensor gives 4.25 * 36 / 6.17 ≈ 24.8 mm; it is null without a size or focal
        // lengths.
        list.add(mapOf(
            "id" to cameraId,
            "focalLengths" to focals?.map { it.toDouble() },
            "apertures" to chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES)?.map { it.toDouble() },
            "sensorWidth" to sensor?.width?.toDouble(),
            "sensorHeight" to sensor?.height?.toDouble(),
            "focalLength35" to if (sensor != null && focals != null && focals.isNotEmpty()) focals[0] * 36.0 / sensor.width else null,
        ))
    }

    /** Opens the document picker; answers the picked file's text, null when cancelled. */
    fun startFilePick(result: MethodChannel.Result, asSalesLog: Boolean) {
        // A second pick while one is open gets BUSY and leaves the first one pending.
        if (filePickResult != null) {
            result.error("BUSY", "A file pick is already open", null)
            return
        }
        filePickResult = result
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        // Sales logs accept any type; other picks are limited to CSV and plain-text MIME types.
        if (!asSalesLog) intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("text/csv", "text/comma-separated-values", "text/plain"))
        try {
            startActivityForResult(intent, filePickRequestCode)
        } catch (e: android.content.ActivityNotFoundException) {
            // Cleared so a later pick is not refused as BUSY.
            filePickResult = null
            result.error("NO_PICKER", "No app can pick a file", null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed activity gives a null uri, so the pick flows answer null rather
        // than an error.
        val uri = if (resultCode == RESULT_OK) data?.data else null
        when (requestCode) {
            // 23073 and 23074 both answer the photo picker's pending result.
            23073, 23074 -> {
                val picker = lazyPhotoPick.value
                val result = picker.pendingResult ?: return
                // Cleared before answering, so a repeated result cannot answer the same Result
                // twice.
                picker.pendingResult = null
                try {
                    result.success(uri?.let { picker.readImageBytes(it) })
                } catch (e: Exception) {
                    result.error("READ_FAILED", e.message, null)
                }
            }
            filePickRequestCode -> {
                val result = filePickResult ?: return
                filePickResult = null
                try {
                    // The file is read whole and decoded as UTF-8; if the provider gives no
                    // stream, the answer is null.
                    result.success(uri?.let { contentResolver.openInputStream(it)?.use { s -> s.readBytes().decodeToString() } })
                } catch (e: Exception) {
                    result.error("READ_FAILED", e.message, null)
                }
            }
            screenRecordRequestCode -> {
                val result = arCaptureResult ?: return
                arCaptureResult = null
                // Declined consent answers false and starts no service.
                if (resultCode != RESULT_OK || data == null) {
                    result.success(false)
                    return
                }
                // Recordings go to app-specific external storage, or to internal files when that
                // is unavailable, and are named by the current time in milliseconds.
                val path = File(getExternalFilesDir(null) ?: filesDir, "planit-live-${System.currentTimeMillis()}.mp4").absolutePath
                arOutputPath = path
                val service = Intent(this, ScreenRecordService::class.java)
                    .putExtra(ScreenRecordService.EXTRA_RESULT_CODE, resultCode)
                    .putExtra(ScreenRecordService.EXTRA_DATA, data)
                    .putExtra(ScreenRecordService.EXTRA_PATH, path)
                // From API 26, a service that will call startForeground must be started with
                // startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(service) else startService(service)
                // True is answered as soon as the service is asked to start; the recorder itself
                // is set up later, inside the service.
                result.success(true)
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Recomputed for every event before dispatch, so handlers see the obscured state of the
        // touch they are handling; either flag alone is enough.
        overlayObscured = ev.flags and (MotionEvent.FLAG_WINDOW_IS_OBSCURED or MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        @JvmField
        val NONE = 0
    }
}
