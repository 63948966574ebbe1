/*
 * Routes Flutter method-channel calls to one of five handler groups, chosen once by the
 * constructor's mode: photo or file picking, back-camera lens listing, gallery saving with screen
 * capture and recording, CSV or sales file picking, and an overlay-obscured query. Each branch
 * answers the supplied MethodChannel.Result in one of three ways: at once, from a PixelCopy
 * callback thread through runOnUiThread, or later through state left on the activity or service
 * (arCaptureResult, ScreenRecordService.pendingStopCallback) for other code to complete. State
 * shared with MainActivity includes seenSensorSizes, which is cleared before lens collection, and
 * arCaptureResult, which allows only one pending recording start.
 */
package app.photo

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaScannerConnection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.view.PixelCopy
import com.solriza.planitlive.MainActivity
import com.solriza.planitlive.ScreenRecordService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Flutter MethodChannel 핸들러 — [mode] 에 따라 처리하는 method 묶음이 달라짐.
 *
 * modes:
 * - [MODE_PHOTO_PICK] (0) — pickPhoto / pickFile
 * - [MODE_CAMERA_LENS_INFO] (1) — getLensInfo: 후면 렌즈 정보 수집 + 기본(1x) 렌즈의 35mm 환산 초점거리 공유
 * - [MODE_PLANIT_MEDIA] (2) — saveImageToGallery / saveVideoToGallery / captureScreen / startRecording / stopRecording
 * - [MODE_FILE_PICK] (3) — pickCsv (asSalesLog=false) / pickSalesFile (asSalesLog=true)
 * - 그 외 ([MODE_MINI_APP_OVERLAY]) — isObscured
 */
class PluginCallHandler(val activity: MainActivity, val mode: Int) : MethodChannel.MethodCallHandler {
    /**
     * The outer when selects by mode, not by method name, so a handler built for one channel
     * answers notImplemented for another group's methods, and any mode outside 0–3 falls into the
     * isObscured branch.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (mode) {
            MODE_CAMERA_LENS_INFO -> {
                when (call.method) {
                    "getLensInfo" -> {
                        // Cleared before any collectLensInfo call, so entries from an earlier
                        // getLensInfo call do not carry into this one.
                        activity.seenSensorSizes.clear()
                        val infoList = mutableListOf<Map<String, Any?>>()
                        // 0.0 doubles as the "not yet found" marker: the first back camera that
                        // has focal lengths and a sensor size sets it, and later cameras never
                        // overwrite it. If no camera qualifies, every entry reports 0.0.
                        var mainWideFocal35: Double = 0.0
                        val manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                        for (cameraId in manager.cameraIdList) {
                            val chars = manager.getCameraCharacteristics(cameraId)
                            val caps = chars.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
                            // The logical multi-camera capability and physicalCameraIds exist only
                            // from API 28 (P), so older devices treat each listed id as a single
                            // lens.
                            val hasLogicalMulti = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                                && caps?.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA) == true
                            val physicalIds = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                chars.physicalCameraIds
                            } else emptySet()
                            // Logs every listed camera, front ones included, because the facing
                            // filter comes after this line.
                            android.util.Log.d("LensInfo", "camera $cameraId facing=${chars.get(CameraCharacteristics.LENS_FACING)} logicalMultiCamera=$hasLogicalMulti physicalIds=$physicalIds")

                            val facing = chars.get(CameraCharacteristics.LENS_FACING)
                            // Front and external cameras are skipped; a null LENS_FACING also
                            // fails this check.
                            if (facing != CameraCharacteristics.LENS_FACING_BACK) continue

                            if (mainWideFocal35 == 0.0) {
                                val focals = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                                val physical = chars.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                                if (focals != null && focals.isNotEmpty() && physical != null) {
                                    // Scales the first listed focal length to a 36 mm-wide frame,
                                    // e.g. 4.2 mm on a 6.0 mm-wide sensor gives 4.2 * 36 / 6.0 =
                                    // 25.2. Only focals[0] is used.
                                    mainWideFocal35 = focals[0] * 36.0 / physical.width
                                    android.util.Log.d("LensInfo", "default (1x) focal35=$mainWideFocal35 from $cameraId")
                                }
                            }

                            // A logical multi-camera with physical ids is reported through its
                            // physical sub-cameras instead of itself, e.g. logical "0" with
                            // physical {"2", "3"} yields entries for 2 and 3 but not 0.
                            val targetIds = if (hasLogicalMulti && physicalIds.isNotEmpty()) physicalIds.toList() else listOf(cameraId)
                            for (targetId in targetIds) {
                                // Reuses the characteristics already fetched when the target is
                                // the listed camera itself, and queries the manager again only for
                                // physical sub-cameras.
                                val targetChars = if (targetId == cameraId) chars else manager.getCameraCharacteristics(targetId)
                                activity.collectLensInfo(infoList, targetId, targetChars)
                            }
                        }

                        // cameraIdList 에 노출되지 않은 후면 카메라 id 탐색
                        val existingCameraIds = manager.cameraIdList.toSet()
                        // Probes ids "2" through "63" that cameraIdList did not return, and skips
                        // those it did.
                        for (i in 2..63) {
                            val idStr = i.toString()
                            if (idStr in existingCameraIds) continue
                            try {
                                // getCameraCharacteristics throws for ids the camera service does
                                // not know, and the empty catch turns each such miss into a skip.
                                val chars = manager.getCameraCharacteristics(idStr)
                                if (chars.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_BACK) continue
                                android.util.Log.d("LensInfo", "hidden camera $idStr found")
                                activity.collectLensInfo(infoList, idStr, chars)
                            } catch (_: Exception) {}
                        }

                        // Adding the pair to each map produces a new map that carries the same
                        // mainFocalLength35 value as every other entry.
                        result.success(infoList.map { it + ("mainFocalLength35" to mainWideFocal35) })
                    }
                    else -> result.notImplemented()
                }
            }
            MODE_PLANIT_MEDIA -> {
                when (call.method) {
                    "startRecording" -> {
                        // A non-null arCaptureResult means an earlier start has not been cleared
                        // yet, so a second start answers false instead of replacing the stored
                        // Result.
                        if (activity.arCaptureResult != null) {
                            result.success(false)
                            return
                        }
                        try {
                            val mpManager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                            // Stored before the permission activity starts so the activity's
                            // result handling for screenRecordRequestCode can answer it. The catch
                            // clears it again so a failed launch does not block later starts.
                            activity.arCaptureResult = result
                            activity.startActivityForResult(mpManager.createScreenCaptureIntent(), activity.screenRecordRequestCode)
                        } catch (t: Throwable) {
                            activity.arCaptureResult = null
                            result.error("unavailable", t.message, null)
                        }
                    }
                    "stopRecording" -> {
                        // Registered before the stop intent is sent so the service can deliver the
                        // output path when it finishes; result is answered from that callback, not
                        // here.
                        ScreenRecordService.pendingStopCallback = { path -> result.success(path) }
                        val stopIntent = Intent(activity, ScreenRecordService::class.java).apply {
                            action = "com.solriza.planitlive.STOP_RECORD"
                        }
                        try {
                            activity.startService(stopIntent)
                        } catch (t: Throwable) {
                            // When the service cannot be started, the path held on the activity is
                            // returned directly.
                            result.success(activity.arOutputPath)
                        }
                    }
                    "captureScreen" -> {
                        val window = activity.window
                        val decorView = window?.decorView
                        // PixelCopy.request with a Window needs API 26 (O). A missing window or a
                        // zero-sized view answers null rather than an error.
                        if (window == null || decorView == null || decorView.width <= 0 || decorView.height <= 0
                            || Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                        ) {
                            result.success(null)
                            return
                        }
                        // Kept out here so that a failed request still quits the thread and recycles the bitmap.
                        var startedThread: HandlerThread? = null
                        var copyBitmap: Bitmap? = null
                        try {
                            val bitmap = Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888)
                                .also { copyBitmap = it }
                            // The copy callback runs on this thread's looper, not the UI thread,
                            // so PNG compression stays off the main thread and the thread quits
                            // itself after answering.
                            val thread = HandlerThread("ArCapturePixelCopy").also { it.start(); startedThread = it }
                            PixelCopy.request(
                                window,
                                bitmap,
                                { copyResult ->
                                    if (copyResult == PixelCopy.SUCCESS) {
                                        val baos = ByteArrayOutputStream()
                                        // PNG is lossless, so the quality argument of 100 has no
                                        // effect on the output.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                                        bitmap.recycle()
                                        // Flutter results are delivered on the main thread, so
                                        // each reply goes through runOnUiThread.
                                        activity.runOnUiThread { result.success(baos.toByteArray()) }
                                    } else {
                                        bitmap.recycle()
                                        activity.runOnUiThread { result.success(null) }
                                    }
                                    thread.quitSafely()
                                },
                                Handler(thread.looper),
                            )
                        } catch (t: Throwable) {
                            // Reached only when bitmap allocation, thread start or the request
                            // throws synchronously; each cleanup runs only if that object was
                            // created.
                            startedThread?.quitSafely()
                            copyBitmap?.recycle()
                            result.success(null)
                        }
                    }
                    "saveImageToGallery" -> {
                        val bytes = call.argument<ByteArray>("bytes")
                        var fileName = call.argument<String>("fileName") ?: "planit-live.png"
                        if (bytes == null || bytes.isEmpty()) {
                            result.success(false)
                            return
                        }
                        // Extensions are matched case-insensitively, e.g. "shot.JPEG" keeps its
                        // name with image/jpeg, "shot" becomes "shot.png", and "shot.webp" becomes
                        // "shot.webp.png" with image/png.
                        val isJpeg = fileName.endsWith(".jpg", ignoreCase = true)
                            || fileName.endsWith(".jpeg", ignoreCase = true)
                        if (!isJpeg && !fileName.endsWith(".png", ignoreCase = true)) {
                            fileName = "$fileName.png"
                        }
                        val mimeType = if (isJpeg) "image/jpeg" else "image/png"
                        try {
                            // From API 29 (Q) the image goes through MediaStore with IS_PENDING=1,
                            // which keeps it hidden while the bytes are written, and is then
                            // switched to 0. Older versions write straight into the public
                            // Pictures folder and ask the media scanner to index the file.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                val values = ContentValues().apply {
                                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/PlanItLive")
                                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                                }
                                val resolver = activity.contentResolver
                                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                                if (uri == null) {
                                    result.success(false)
                                    return
                                }
                                // When no output stream can be opened, the inserted row is deleted
                                // so no empty pending entry is left behind; the return inside run
                                // exits onMethodCall.
                                resolver.openOutputStream(uri)?.use { it.write(bytes) } ?: run {
                                    resolver.delete(uri, null, null)
                                    result.success(false)
                                    return
                                }
                                // Cleared so the update changes only IS_PENDING and does not write
                                // the name and path again.
                                values.clear()
                                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                                resolver.update(uri, values, null, null)
                            } else {
                                val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PlanItLive")
                                // The mkdirs result is not checked; a missing folder surfaces as
                                // an exception from FileOutputStream, which the catch turns into
                                // false.
                                if (!dir.exists()) dir.mkdirs()
                                val file = File(dir, fileName)
                                FileOutputStream(file).use { it.write(bytes) }
                                MediaScannerConnection.scanFile(activity, arrayOf(file.absolutePath), arrayOf(mimeType), null)
                            }
                            // Success is reported only after every step; any Throwable yields
                            // false, never a channel error.
                            result.success(true)
                        } catch (t: Throwable) {
                            android.util.Log.e("SaveImage", "save failed", t)
                            result.success(false)
                        }
                    }
                    "saveVideoToGallery" -> {
                        val path = call.argument<String>("path")
                        var fileName = call.argument<String>("fileName") ?: "planit-live.mp4"
                        // A missing or empty path, or one that does not exist, answers false
                        // before any MediaStore row is inserted.
                        if (path.isNullOrEmpty()) {
                            result.success(false)
                            return
                        }
                        val src = File(path)
                        if (!src.exists()) {
                            result.success(false)
                            return
                        }
                        // ".mp4" is appended unless already present in any case, e.g. "clip.MP4"
                        // is kept and "clip" becomes "clip.mp4".
                        if (!fileName.endsWith(".mp4", ignoreCase = true)) {
                            fileName = "$fileName.mp4"
                        }
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                val values = ContentValues().apply {
                                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                                    put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/PlanItLive")
                                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                                }
                                val resolver = activity.contentResolver
                                val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                                if (uri == null) {
                                    result.success(false)
                                    return
                                }
                                // Streams the source file into the MediaStore entry; use closes
                                // both streams even when the copy throws.
                                resolver.openOutputStream(uri)?.use { out ->
                                    src.inputStream().use { inp ->
                                        inp.copyTo(out)
                                    }
                                } ?: run {
                                    resolver.delete(uri, null, null)
                                    result.success(false)
                                    return
                                }
                                values.clear()
                                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                                resolver.update(uri, values, null, null)
                            } else {
                                val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "PlanItLive")
                                if (!dir.exists()) dir.mkdirs()
                                val dst = File(dir, fileName)
                                src.inputStream().use { inp ->
                                    dst.outputStream().use { out ->
                                        inp.copyTo(out)
                                    }
                                }
                                MediaScannerConnection.scanFile(activity, arrayOf(dst.absolutePath), arrayOf("video/mp4"), null)
                            }
                            result.success(true)
                        } catch (t: Throwable) {
                            // Shares the log tag of the image branch, so both kinds of save
                            // failure show up under one tag.
                            android.util.Log.e("SaveImage", "save video failed", t)
                            result.success(false)
                        }
                    }
                    else -> result.notImplemented()
                }
            }
            MODE_PHOTO_PICK -> {
                // 23073 = 사진 선택, 23074 = 파일 선택 요청 코드
                val picker = activity.lazyPhotoPick.value
                when (call.method) {
                    "pickPhoto" -> picker.pick(23073, result)
                    "pickFile" -> picker.pick(23074, result)
                    else -> result.notImplemented()
                }
            }
            // Both methods go through the same startFilePick path; only the asSalesLog flag tells
            // them apart.
            MODE_FILE_PICK -> {
                when (call.method) {
                    "pickCsv" -> activity.startFilePick(result, asSalesLog = false)
                    "pickSalesFile" -> activity.startFilePick(result, asSalesLog = true)
                    else -> result.notImplemented()
                }
            }
            else -> {
                // Returns the activity's overlayObscured value as it stands at call time, with no
                // other work.
                when (call.method) {
                    "isObscured" -> result.success(activity.overlayObscured)
                    else -> result.notImplemented()
                }
            }
        }
    }

    /**
     * These values are the modes passed to the constructor. MODE_MINI_APP_OVERLAY is named, but
     * any value outside 0–3 selects the same branch.
     */
    companion object {
        const val MODE_PHOTO_PICK = 0
        const val MODE_CAMERA_LENS_INFO = 1
        const val MODE_PLANIT_MEDIA = 2
        const val MODE_FILE_PICK = 3
        const val MODE_MINI_APP_OVERLAY = 4
    }
}
