/*
 * Records the screen into an MP4 as a foreground service. The start intent carries the consent
 * result code, the consent data Intent and an output path. From these the service takes a
 * MediaProjection, prepares a MediaRecorder and mirrors the display into the recorder's surface. A
 * STOP_RECORD intent tears everything down through cleanup and hands the last started path to the
 * static pendingStopCallback. cleanup runs at most once per instance and is also reached from
 * failure paths and from onDestroy.
 */
package com.solriza.planitlive

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import app.photo.ProjectionStopCallback

/**
 * Foreground service (type mediaProjection) that records the screen to a file from the consent
 * result it is started with; the STOP_RECORD action stops it and reports the file's path.
 */
class ScreenRecordService : Service() {
    private var projection: MediaProjection? = null
    private var stopCallback: ProjectionStopCallback? = null
    private var recorder: MediaRecorder? = null
    private var virtualDisplay: VirtualDisplay? = null
    private var outputPath: String? = null
    /**
     * Makes cleanup run only once across stop, failure and onDestroy.
     */
    private var cleanedUp = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A stop intent may reach a fresh instance whose fields are all null; cleanup then only
        // leaves the foreground and stops the service.
        if (intent?.action == ACTION_STOP) {
            cleanup()
            val callback = pendingStopCallback
            pendingStopCallback = null
            // Static, so a new instance (the system ended the recording first) still answers it.
            callback?.invoke(lastPath)
            lastPath = null
            // Not sticky, so a service killed by the system is not restarted with a null intent.
            return START_NOT_STICKY
        }
        @Suppress("DEPRECATION")
        val data = intent?.getParcelableExtra<Intent>(EXTRA_DATA)
        outputPath = intent?.getStringExtra(EXTRA_PATH)
        // The service must be in the foreground before the projection is taken (API 29+).
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Screen recording", NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(this, CHANNEL_ID)
        } else @Suppress("DEPRECATION") Notification.Builder(this)
        val notification = builder.setSmallIcon(android.R.drawable.presence_video_online)
            .setContentTitle("Recording the screen")
            .build()
        // From API 29 the foreground service type must include mediaProjection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else startForeground(NOTIFICATION_ID, notification)
        val mpManager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // Without the consent Intent no projection is requested; the result code defaults to 0
        // when it is absent.
        val mp = if (data == null) null else mpManager.getMediaProjection(intent.getIntExtra(EXTRA_RESULT_CODE, 0), data)
        // Without a projection or a path there is nothing to record, so the service stops at once.
        if (mp == null || outputPath == null) {
            cleanup()
            return START_NOT_STICKY
        }
        projection = mp
        stopCallback = ProjectionStopCallback(this).also { mp.registerCallback(it, Handler(Looper.getMainLooper())) }
        val metrics = resources.displayMetrics
        // Encoders want even sizes.
        val width = metrics.widthPixels / 2 * 2
        // For example, a width of 1081 px becomes 1081 / 2 * 2 = 1080.
        val height = metrics.heightPixels / 2 * 2
        val rec = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(this) else @Suppress("DEPRECATION") MediaRecorder()
        recorder = rec
        try {
            // MediaRecorder needs this order: source, then output format, then encoder, size and
            // rates, then prepare, after which its surface exists for the virtual display.
            rec.setVideoSource(MediaRecorder.VideoSource.SURFACE)
            rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            rec.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            rec.setVideoSize(width, height)
            rec.setVideoFrameRate(30)
            rec.setVideoEncodingBitRate(8_000_000)
            rec.setOutputFile(outputPath)
            rec.prepare()
            virtualDisplay = mp.createVirtualDisplay(
                "PlanItLiveRecording", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, rec.surface, null, null,
            )
            // Started only after the virtual display is attached to the prepared surface.
            rec.start()
            // Only a recording that actually started is remembered for the stop callback.
            lastPath = outputPath
        } catch (e: Exception) {
            android.util.Log.e("ScreenRecord", "recording failed", e)
            // Any setup failure releases whatever was built and stops the service.
            cleanup()
        }
        return START_NOT_STICKY
    }

    /** Stops and releases the recorder, the virtual display and the projection, once. */
    fun cleanup() {
        if (cleanedUp) return
        cleanedUp = true
        recorder?.let {
            try {
                it.stop()
            } catch (e: RuntimeException) {
                // Stopped before any frame was recorded.
            }
            // Released whether or not stop succeeded.
            it.release()
        }
        recorder = null
        virtualDisplay?.release()
        virtualDisplay = null
        projection?.let { mp ->
            stopCallback?.let { mp.unregisterCallback(it) }
            // The callback is unregistered first, so this stop does not call back into
            // ProjectionStopCallback.
            mp.stop()
        }
        projection = null
        // Removes the notification along with the foreground state.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onDestroy() {
        cleanup()
        super.onDestroy()
    }

    companion object {
        /**
         * Action and extra keys used both here and by MainActivity, which builds the start intent
         * with them.
         */
        const val ACTION_STOP = "com.solriza.planitlive.STOP_RECORD"
        const val EXTRA_RESULT_CODE = "resultCode"
        const val EXTRA_DATA = "data"
        const val EXTRA_PATH = "path"
        private const val CHANNEL_ID = "screen_recording"
        private const val NOTIFICATION_ID = 23076

        /** Set by stopRecording; gets the finished file's path when STOP_RECORD stops the recording. */
        @JvmStatic
        var pendingStopCallback: ((String?) -> Unit)? = null

        /** The path of the recording that started last, until STOP_RECORD reports it. */
        private var lastPath: String? = null
    }
}
