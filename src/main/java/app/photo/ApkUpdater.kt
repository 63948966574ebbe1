/*
 * Downloads an update package into the app cache and hands it to the system package installer.
 * downloadApk streams each URL in turn into one file, posts whole-percent progress to Dart over
 * the method channel on the UI thread, and checks the final size. installApk then exposes that
 * file through a FileProvider content URI so the installer activity can read it. downloadApk
 * blocks on network I/O, so it must be called off the main thread.
 */
package app.photo

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.solriza.planitlive.MainActivity
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class ApkUpdater(
    val activity: MainActivity,
    val channel: MethodChannel
) {
    /**
     * Besides IOException from the network or file, error() throws IllegalStateException on a
     * non-2xx status or a size mismatch.
     */
    @Throws(IOException::class)
    fun downloadApk(urls: List<String>, length: Long): File {
        // Every call empties the apk cache folder first, so only the latest download is kept.
        val dir = File(activity.cacheDir, "apk").apply {
            mkdirs()
            listFiles()?.forEach { it.delete() }
        }
        val target = File(dir, "planitlive-update.apk")
        FileOutputStream(target).use { output ->
            var received = 0L
            var lastBucket = -1
            // Responses are appended in list order into one output, and received keeps counting
            // across them, so length is the combined size of all URLs.
            for (url in urls) {
                val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 20_000
                    readTimeout = 20_000
                    instanceFollowRedirects = true
                }
                try {
                    connection.connect()
                    if (connection.responseCode !in 200..299)
                        error("HTTP ${connection.responseCode}")
                    connection.inputStream.use { input ->
                        val buffer = ByteArray(65_536)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            received += read
                            if (length > 0) {
                                // Example: 1,500,000 of 3,000,000 bytes gives bucket 50, sent as
                                // 0.5; a message is posted only when the percentage changes, not
                                // on every read.
                                val bucket = (received * 100 / length).toInt()
                                if (bucket != lastBucket) {
                                    lastBucket = bucket
                                    activity.runOnUiThread {
                                        channel.invokeMethod(
                                            "onApkDownloadProgress",
                                            bucket / 100.0
                                        )
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    connection.disconnect()
                }
            }
        }
        // A length of 0 or less skips this check and disables progress reports.
        if (length > 0 && target.length() != length)
            error("Size mismatch: got ${target.length()}, expected $length")
        return target
    }

    fun installApk(file: File) {
        val uri = FileProvider.getUriForFile(
            activity, activity.packageName + ".fileprovider", file
        )
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The installer reads the file through the content URI, which needs this grant because
            // the file sits in private cache storage.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.startActivity(intent)
    }
}
