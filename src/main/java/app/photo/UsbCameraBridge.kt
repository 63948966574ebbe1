/*
 * Serves USB camera method-channel calls from Dart: listing devices, asking for permission,
 * opening a session, raw bulk transfers, reset and close. Open, bulk writes, reset and release are
 * queued on one control thread, and bulk reads run on their own thread so a blocking read does not
 * hold up commands. The open connection, interface and endpoints live in volatile fields that
 * request handlers read without locking. close clears them under lock through takeSession and
 * hands the old handles to releaseConnection, which closes the connection only after the event
 * thread and any pending read have finished.
 */
package app.photo

import app.camera.ApiCompat
import app.camera.PendingSession
import session.PendingOpen
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.solriza.planitlive.MainActivity
import flutter.mainthread.TaskDispatcher
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit

class UsbCameraBridge(@JvmField val activity: MainActivity) : MethodChannel.MethodCallHandler {
    @JvmField var channel: MethodChannel? = null
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One thread, so open, writes, reset and release run one at a time in the order they were
     * submitted.
     */
    @JvmField val controlExecutor = Executors.newSingleThreadExecutor()
    /**
     * Kept apart from controlExecutor so a blocking bulk read cannot delay writes;
     * releaseConnection drains it before it closes the connection.
     */
    val bulkExecutor = Executors.newSingleThreadExecutor()
    /**
     * Held while open bumps session.generation and while close takes the session fields.
     */
    @JvmField val lock = Any()
    @JvmField val session = PendingOpen()
    /**
     * Copied from the last outgoing command container; -1 means none has been sent since
     * takeSession.
     */
    @Volatile var transactionId = -1
    /**
     * Action for the permission result broadcast; it is prefixed with the package name and also
     * limited to this package with setPackage.
     */
    @JvmField val permissionAction = activity.packageName + ".USB_CAMERA_PERMISSION"
    @JvmField val permissionReceiver = UsbEventReceiver(this, 1)
    val deviceReceiver = UsbEventReceiver(this, 0)
    /**
     * The one requestPermission caller still waiting for an answer; a newer request answers it
     * false.
     */
    @JvmField var pendingResult: MethodChannel.Result? = null
    @JvmField var sessionId: Long? = null
    @Volatile @JvmField var connection: UsbDeviceConnection? = null
    @Volatile @JvmField var usbInterface: UsbInterface? = null
    @Volatile @JvmField var bulkInEndpoint: UsbEndpoint? = null
    @Volatile @JvmField var bulkOutEndpoint: UsbEndpoint? = null
    @Volatile @JvmField var eventThread: Thread? = null

    fun usbManager(): UsbManager = activity.getSystemService(Context.USB_SERVICE) as UsbManager

    /**
     * Without vendorId this returns null. A missing productId becomes -1 and matches any product,
     * so the first device with that vendor id is returned.
     */
    fun findDevice(call: MethodCall): UsbDevice? {
        val vendorId = call.argument<Number>("vendorId") ?: return null
        val productId = call.argument<Number>("productId")?.toInt() ?: -1
        return usbManager().deviceList.values.firstOrNull {
            it.vendorId == vendorId.toInt() && (productId < 0 || it.productId == productId)
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Each branch either answers result directly or passes it on, to a queued task or, for
        // requestPermission, to pendingResult until the broadcast arrives.
        when (call.method) {
            "listDevices" -> result.success(usbManager().deviceList.values.map { device ->
                mapOf(
                    "name" to device.deviceName,
                    "vendorId" to device.vendorId,
                    "productId" to device.productId,
                    "productName" to try { device.productName } catch (_: Exception) { null },
                    "manufacturerName" to device.manufacturerName
                )
            })
            "hasPermission" -> result.success(findDevice(call)?.let { usbManager().hasPermission(it) } ?: false)
            "requestPermission" -> {
                val device = findDevice(call)
                if (device == null) {
                    result.success(false)
                    return
                }
                if (usbManager().hasPermission(device)) {
                    result.success(true)
                    return
                }
                // Only one permission request is tracked. The earlier caller is answered false and
                // the receiver is unregistered, and an error from unregistering is ignored.
                pendingResult?.let { old ->
                    pendingResult = null
                    try {
                        activity.unregisterReceiver(permissionReceiver)
                    } catch (_: Exception) {
                    }
                    old.success(false)
                }
                pendingResult = result
                // From Android 12 a PendingIntent must declare its mutability. It is mutable here
                // so the system can add the device and grant extras to the broadcast.
                val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
                val pendingIntent = PendingIntent.getBroadcast(
                    activity, 0, Intent(permissionAction).setPackage(activity.packageName), flags
                )
                val filter = IntentFilter(permissionAction)
                // Android 13 and later register through ApiCompat.registerReceiverCompat; older
                // versions use the plain call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    ApiCompat.registerReceiverCompat(activity, permissionReceiver, filter)
                else activity.registerReceiver(permissionReceiver, filter)
                usbManager().requestPermission(device, pendingIntent)
            }
            "open" -> {
                val device = findDevice(call)
                if (device == null) {
                    result.error("no_device", "no matching USB device", null)
                    return
                }
                if (!usbManager().hasPermission(device)) {
                    result.error("no_permission", "USB permission not granted", null)
                    return
                }
                // Example: with owners {3: "ptp"}, lastId becomes 4 and owners becomes {3, 4},
                // both ptp. If any owner is not ptp, id is null and the call fails before session
                // state is touched.
                val id = synchronized(SessionGate) {
                    // The camera can only be claimed while every current owner is a PTP session
                    if (!SessionGate.owners.values.all { it == "ptp" }) return@synchronized null
                    SessionGate.lastId += 1
                    SessionGate.owners[SessionGate.lastId] = "ptp"
                    SessionGate.lastId
                }
                if (id == null) {
                    result.error("camera_busy", "Fujifilm SDK owns the USB camera", null)
                    return
                }
                // Each open gets a new generation number, which is passed to OpenDeviceTask along
                // with the gate id. detached is reset and pendingId records the device name for
                // this attempt.
                val generation = synchronized(lock) {
                    session.generation += 1
                    session.pendingId = device.deviceName
                    session.detached = false
                    session.generation
                }
                controlExecutor.execute(OpenDeviceTask(this, device, id, generation, result))
            }
            "close" -> {
                // Clearing the fields under lock makes later calls fail with not_open at once,
                // while the actual release runs in the background. close reports success even when
                // nothing was open.
                val handle = synchronized(lock) { takeSession() }
                handle?.let(::releaseAsync)
                result.success(true)
            }
            "bulkOut" -> {
                val data = call.argument<ByteArray>("data")
                val timeoutMs = call.argument<Number>("timeoutMs")?.toInt() ?: 3000
                // The fields are copied into locals once, so a concurrent close cannot null them
                // between this check and the queued task.
                val outEndpoint = bulkOutEndpoint
                val openConnection = connection
                if (data == null || outEndpoint == null || openConnection == null) {
                    result.error("not_open", "camera not opened", null)
                    return
                }
                // Command containers (type 1 in bytes 4-5) carry the transaction id in bytes 8-11, little-endian
                val transactionId = if (data.size >= 12 &&
                    data[4].toInt() == 0x01 && data[5].toInt() == 0x00) {
                    (data[8].toInt() and 0xFF) or
                        ((data[9].toInt() and 0xFF) shl 8) or
                        ((data[10].toInt() and 0xFF) shl 16) or
                        ((data[11].toInt() and 0xFF) shl 24)
                } else null
                // Example: a 12-byte command whose bytes 8-11 are 07 00 00 00 sets transactionId
                // to 7. Data containers and shorter buffers leave the previous value in place.
                if (transactionId != null) {
                    this.transactionId = transactionId
                }
                controlExecutor.execute(BulkWriteTask(data, openConnection, outEndpoint, timeoutMs, this, result))
            }
            "bulkIn" -> {
                // Defaults are 4096 bytes and 3000 ms. The read is queued on bulkExecutor, so it
                // may block without delaying control calls.
                val length = call.argument<Number>("length")?.toInt() ?: 4096
                val timeoutMs = call.argument<Number>("timeoutMs")?.toInt() ?: 3000
                val inEndpoint = bulkInEndpoint
                val openConnection = connection
                if (inEndpoint == null || openConnection == null) {
                    result.error("not_open", "camera not opened", null)
                    return
                }
                bulkExecutor.execute(UsbBulkTransferTask(length, openConnection, inEndpoint, timeoutMs, this, result))
            }
            "resetDevice" -> {
                // Copied into locals so a concurrent close cannot null them before the task is
                // queued.
                val activeConnection = connection
                val activeInterface = usbInterface
                if (activeConnection == null || activeInterface == null) {
                    result.error("not_open", "camera not opened", null)
                } else {
                    controlExecutor.execute(TaskDispatcher(activeConnection, activeInterface, this, result, 6))
                }
            }
            else -> result.notImplemented()
        }
    }

    /**
     * The caller holds lock, as close does. Every session field is cleared, and the old
     * connection, interface, event thread and gate id are bundled together; the result is null
     * when no connection was open, so there is nothing to release.
     */
    fun takeSession(): PendingSession? {
        val handle = connection?.let {
            PendingSession(it, usbInterface, eventThread, sessionId)
        }
        connection = null
        sessionId = null
        usbInterface = null
        bulkInEndpoint = null
        bulkOutEndpoint = null
        eventThread = null
        transactionId = -1
        session.committedId = null
        return handle
    }

    /**
     * If controlExecutor no longer accepts tasks, a dedicated thread does the release instead, so
     * the connection is still closed after shutdown.
     */
    fun releaseAsync(pending: PendingSession) {
        try {
            controlExecutor.execute { releaseConnection(pending) }
        } catch (_: RejectedExecutionException) {
            Thread { releaseConnection(pending) }
                .apply { name = "UsbCameraRelease" }
                .start()
        }
    }

    // Leaves the connection open while the event thread or a pending read may still use it
    fun releaseConnection(pending: PendingSession) {
        val thread = pending.eventThread
        val releaseConnection = pending.connection
        if (thread != null) {
            try {
                // Waits up to 15 s for the event thread. If it is still alive, this returns
                // without closing, and the gate id stays claimed.
                thread.join(15_000L)
            } catch (_: InterruptedException) {
            }
            if (thread.isAlive) {
                android.util.Log.w("UsbCameraBridge", "event thread still in a transfer; leaving the connection open")
                return
            }
        }
        val drained = try {
            // The empty task can only run after any read queued before it returns, because the
            // executor has one thread. If the executor was shut down, the result of
            // awaitTermination decides instead.
            bulkExecutor.submit { }.get(15_000L, TimeUnit.MILLISECONDS)
            true
        } catch (_: RejectedExecutionException) {
            try {
                bulkExecutor.awaitTermination(15_000L, TimeUnit.MILLISECONDS)
            } catch (_: InterruptedException) {
                false
            }
        } catch (_: Exception) {
            false
        }
        if (!drained) {
            android.util.Log.w("UsbCameraBridge", "a read is still in a transfer; leaving the connection open")
            return
        }
        val iface = pending.usbInterface
        // Errors from releasing the interface are ignored so that close still runs.
        iface?.let {
            try {
                releaseConnection.releaseInterface(it)
            } catch (_: Exception) {
            }
        }
        try {
            releaseConnection.close()
            // The gate id is released only after close returns without error.
            SessionGate.release(pending.sessionId)
        } catch (_: Exception) {
        }
    }

    companion object {
        @JvmStatic
        fun describeInterfaces(device: UsbDevice): String {
            if (device.interfaceCount == 0) return "no interfaces"
            return buildString {
                for (index in 0 until device.interfaceCount) {
                    val usbInterface = device.getInterface(index)
                    if (index > 0) append("; ")
                    append("if")
                    append(usbInterface.id)
                    if (usbInterface.alternateSetting != 0) {
                        append(".alt")
                        append(usbInterface.alternateSetting)
                    }
                    append(" cls")
                    append(usbInterface.interfaceClass)
                    append('/')
                    append(usbInterface.interfaceSubclass)
                    append('/')
                    append(usbInterface.interfaceProtocol)
                    append(" eps[")
                    for (endpointIndex in 0 until usbInterface.endpointCount) {
                        if (endpointIndex > 0) append(',')
                        val endpoint = usbInterface.getEndpoint(endpointIndex)
                        append(
                            when (endpoint.type) {
                                UsbConstants.USB_ENDPOINT_XFER_BULK -> "bulk"
                                UsbConstants.USB_ENDPOINT_XFER_INT -> "int"
                                UsbConstants.USB_ENDPOINT_XFER_ISOC -> "iso"
                                else -> "ctrl"
                            },
                        )
                        append(
                            if (endpoint.direction == UsbConstants.USB_DIR_IN) "IN" else "OUT",
                        )
                    }
                    append(']')
                }
            }
        }
    }
}
