/*
 * Renders a home-screen widget by reading a JSON manifest from shared preferences, choosing one
 * compressed drawing file, replaying its ops onto a bitmap and adding tappable overlays for its
 * "link" ops. Each update picks the drawing in a fixed order: a pinned capture time, then a pinned
 * day offset, then the frame list. Taps return as broadcasts that write a pin into the same
 * preferences and call refreshWidgets, which runs updateWidgets again. Pins carry a write
 * timestamp and lapse after PIN_TTL_MS, and scheduleRefresh sets an alarm so the widget redraws
 * once a pin has lapsed. All preference keys include widgetKey, so each subclass keeps its own
 * state.
 */
package app.photo

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.widget.RemoteViews

import app.camera.WidgetBounds
import drawing.DrawOpsParser
import app.widget.WidgetCanvas
import app.notification.WidgetProviderBase

import com.solriza.planitlive.PrivacyConsentActivity
import com.solriza.planitlive.R

import java.io.File
import java.util.HashMap
import java.util.Locale

import kotlin.math.roundToInt

import org.json.JSONObject

abstract class DayBandWidget(val widgetKey: String) : WidgetProviderBase() {
    /**
     * Parses the manifest and loads the drawing once for the whole call, then builds and pushes a
     * separate RemoteViews for each id, because each widget instance has its own size.
     */
    final override fun updateWidgets(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, prefs: SharedPreferences) {
        val mfName = "planitlive_widget_${widgetKey}_manifest"
        val manifest = prefs.getString(mfName, null)?.let { runCatching { JSONObject(it) }.getOrNull() }
        // Maps each event's "t" to its "p". A missing "t" becomes key 0, and when two events share
        // a time the later one in the array wins.
        val stops: Map<Long, String> = manifest?.optJSONArray("events")?.let { events ->
            val result = HashMap<Long, String>()
            for (i in 0 until events.length()) {
                val event = events.optJSONObject(i) ?: continue
                result[event.optLong("t")] = event.optString("p")
            }
            result
        } ?: emptyMap()
        // The day map drives both the choice of drawing for a nonzero offset and whether the step
        // buttons are shown further down.
        val days = parseDayMap(manifest)
        val dayOffset = getDayOffset(prefs)
        val selected = getSelectedTime(prefs)
        // The pinned time is used only if it matches a stop; otherwise the code falls through to
        // the day map and then to the frames.
        var bandPath: String? = selected?.let { stops[it] }
        if (bandPath == null) {
            // Offset 0 means today, so the frame list is used instead of a day entry.
            val dayKey = if (dayOffset != 0) dayKeyForOffset(dayOffset) else null
            bandPath = dayKey?.let { days[it] }
            if (bandPath == null) {
                // Starts with the first frame, and any later frame with t <= now replaces it. The
                // result is the last such frame in array order, or the first frame if none has
                // started. Example: t = 100, 200, 300 with now = 250 gives 100, then 200, and 300
                // is skipped, so 200 is used.
                bandPath = manifest?.optJSONArray("frames")?.let { frames ->
                    var path: String? = null
                    val now = System.currentTimeMillis()
                    for (i in 0 until frames.length()) {
                        val frame = frames.optJSONObject(i) ?: continue
                        if (path == null || frame.optLong("t") <= now) path = frame.optString("p")
                    }
                    path
                }
            }
        }
        // Any failure here, such as a missing file, bad data or a missing "w", "h" or "ops", makes
        // dl null, and the placeholder branch is drawn instead.
        val dl = bandPath?.let { P ->
            runCatching {
                val raw = File(P).readBytes()
                // The true argument tells Inflater to expect raw deflate data with no zlib header
                // or checksum.
                val inf = java.util.zip.Inflater(true)
                inf.setInput(raw)
                val out = java.io.ByteArrayOutputStream()
                val tmp = ByteArray(64 * 1024)
                while (!inf.finished()) {
                    val n = inf.inflate(tmp)
                    // If inflate makes no progress because input ran out or a dictionary is
                    // needed, the loop stops instead of spinning, and whatever was inflated so far
                    // is then parsed.
                    if (n == 0 && (inf.needsInput() || inf.needsDictionary())) break
                    out.write(tmp, 0, n)
                }
                inf.end()
                val root = JSONObject(out.toString("UTF-8"))
                DisplayList(root.getDouble("w").toFloat(), root.getDouble("h").toFloat(), root.getJSONArray("ops"))
            }.getOrNull()
        }
        val images = manifest?.optJSONObject("images")
        // The fallback colour applies only when "bg" is absent. A present "bg" goes through optInt
        // and is used as is.
        val bg = if (manifest?.has("bg") == true) manifest.optInt("bg") else 0xFF1E2438.toInt()
        val densityPx = context.resources.displayMetrics.density

        for (appWidgetId in appWidgetIds) {
            val opts = appWidgetManager.getAppWidgetOptions(appWidgetId)
            // Widget options are in dp. A missing or zero value falls back to 320 wide or 300
            // high.
            val minW = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0).let { if (it > 0) it else 320 }
            val maxH = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0).let { if (it > 0) it else 300 }
            // Saves the chosen dp size as "w,h" under a per-widget key. It is rewritten on every
            // update, so it tracks the latest resize.
            prefs.edit().putString("planitlive_widget_${widgetKey}_size", "$minW,$maxH").apply()
            val views = RemoteViews(context.packageName, R.layout.mag_widget)

            if (dl != null) {
                val ops = dl.ops

                val parser = DrawOpsParser(context, images)
                // Converts dp to pixels. For example, 320 dp at density 2.75 gives 880 px.
                val wPx = (minW * densityPx).roundToInt(); val hPx = (maxH * densityPx).roundToInt()
                val bmp = Bitmap.createBitmap(wPx, hPx, Bitmap.Config.ARGB_8888)
                val cv = Canvas(bmp)
                WidgetCanvas.drawBackground(context, cv, wPx, hPx, bg)
                // Uniform fit: the drawing is centred horizontally and pinned to the top. For
                // example, an 880x825 px bitmap and a 400x300 drawing give sc = min(2.2, 2.75) =
                // 2.2, so it fills the width and leaves 165 px empty below.
                val sc = kotlin.math.min(wPx.toFloat() / dl.w, hPx.toFloat() / dl.h)
                cv.translate((wPx - dl.w * sc) / 2f, 0f); cv.scale(sc, sc)
                // Records the save depth after the fit transform. A "restore" op pops only above
                // this depth, so a drawing cannot undo the fit. A "layer" op also raises the
                // depth, and "restore" pops it.
                val baseSave = cv.saveCount
                for (i in 0 until ops.length()) {
                    val e = ops.optJSONArray(i) ?: continue
                    // Each op is an array whose element 0 names the op. Rectangles come from
                    // DrawOpsParser.rectF starting at the given index. "arc" turns its radian
                    // start and sweep into degrees, "layer" turns a 0..1 opacity into 0..255 (0.5
                    // gives 128), and unknown names are ignored.
                    when (e.optString(0) ?: continue) {
                        "text" -> {
                            // Text runs are [text, size, colour, weight]. The first run's size
                            // sets the paint size, and other runs scale relative to it.
                            val runs = e.optJSONArray(8) ?: continue
                            val sp = android.text.SpannableStringBuilder()
                            val baseSize = runs.optJSONArray(0)?.optDouble(1, 14.0)?.toFloat() ?: 14f
                            for (j in 0 until runs.length()) {
                                val r = runs.optJSONArray(j) ?: continue
                                val a = sp.length; sp.append(r.optString(0)); val b = sp.length
                                val size = r.optDouble(1, 14.0).toFloat()
                                // For example, base 14 and a run of size 21 give a
                                // RelativeSizeSpan of 1.5.
                                if (size != baseSize) sp.setSpan(android.text.style.RelativeSizeSpan(size / baseSize), a, b, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                sp.setSpan(android.text.style.ForegroundColorSpan(r.optInt(2)), a, b, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                // A weight of 600 or more is drawn bold. When the weight is
                                // missing it counts as 400.
                                if (r.optInt(3, 400) >= 600) sp.setSpan(android.text.style.StyleSpan(android.graphics.Typeface.BOLD), a, b, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                            val paint = android.text.TextPaint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply { typeface = parser.typeface; textSize = baseSize }
                            // Widens the layout by 2 and shifts it left by 1 (see the translate
                            // below), giving one unit of slack on each side of the given width.
                            // The result is at least 1.
                            val maxW = (e.optDouble(3, 0.0).toFloat() + 2f).roundToInt().coerceAtLeast(1)
                            // 0 means no line limit. Element 7 set to 1 truncates the last line
                            // with an ellipsis.
                            val maxLines = e.optInt(6, 0)
                            val align = when (e.optInt(5)) {
                                1 -> android.text.Layout.Alignment.ALIGN_OPPOSITE
                                2 -> android.text.Layout.Alignment.ALIGN_CENTER
                                else -> android.text.Layout.Alignment.ALIGN_NORMAL
                            }
                            val builder = android.text.StaticLayout.Builder.obtain(sp, 0, sp.length, paint, maxW)
                                .setAlignment(align).setIncludePad(false)
                                .also { if (maxLines > 0) it.setMaxLines(maxLines) }
                            if (e.optInt(7) == 1) builder.setEllipsize(android.text.TextUtils.TruncateAt.END)
                            val layout = builder.build()
                            // The translation is wrapped in save and restore so it does not carry
                            // over to later ops.
                            cv.save(); cv.translate(e.optDouble(1, 0.0).toFloat() - 1f, e.optDouble(2, 0.0).toFloat())
                            layout.draw(cv); cv.restore()
                        }
                        "save" -> cv.save()
                        "restore" -> { if (cv.saveCount > baseSave) cv.restore() }
                        "tf" -> {
                            // Elements 1..6 are read as a, b, c, d, e, f and laid out so that x' =
                            // a·x + c·y + e and y' = b·x + d·y + f.
                            val m = Matrix()
                            m.setValues(floatArrayOf(
                                e.optDouble(1, 0.0).toFloat(), e.optDouble(3, 0.0).toFloat(), e.optDouble(5, 0.0).toFloat(),
                                e.optDouble(2, 0.0).toFloat(), e.optDouble(4, 0.0).toFloat(), e.optDouble(6, 0.0).toFloat(),
                                0f, 0f, 1f))
                            cv.concat(m)
                        }
                        "clipR" -> cv.clipRect(DrawOpsParser.rectF(e, 1))
                        "clipO" -> { val p = android.graphics.Path(); p.addOval(DrawOpsParser.rectF(e, 1), android.graphics.Path.Direction.CW); cv.clipPath(p) }
                        "clipRR" -> { val p = android.graphics.Path(); p.addRoundRect(DrawOpsParser.rectF(e, 1), e.optDouble(5, 0.0).toFloat(), e.optDouble(6, 0.0).toFloat(), android.graphics.Path.Direction.CW); cv.clipPath(p) }
                        "clipP" -> cv.clipPath(DrawOpsParser.path(e.optJSONArray(1)))
                        "layer" -> cv.saveLayerAlpha(null, (e.optDouble(1) * 255).roundToInt())
                        "arc" -> cv.drawArc(DrawOpsParser.rectF(e, 1), Math.toDegrees(e.optDouble(5)).toFloat(), Math.toDegrees(e.optDouble(6)).toFloat(), e.optInt(7) == 1, DrawOpsParser.paint(e.optJSONArray(8), false))
                        "rect" -> cv.drawRect(DrawOpsParser.rectF(e, 1), DrawOpsParser.paint(e.optJSONArray(5), false))
                        "img" -> {
                            // Images are looked up through the parser's cache by key. Only on a
                            // cache miss is the manifest "images" path for that key decoded from
                            // disk.
                            val key = e.optString(1); val bm = parser.imageCache.getOrPut(key) {
                                val p = images?.optString(key); if (p.isNullOrEmpty()) null else BitmapFactory.decodeFile(p)
                            }
                            if (bm != null) {
                                val src = Rect(0, 0, bm.width, bm.height)
                                val dst = DrawOpsParser.rectF(e, 2)
                                val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                                // Element 6 is the opacity from 0 to 1 and defaults to fully
                                // opaque.
                                imagePaint.alpha = (e.optDouble(6, 1.0) * 255).roundToInt()
                                cv.drawBitmap(bm, src, dst, imagePaint)
                            }
                        }
                        "circle" -> cv.drawCircle(e.optDouble(1, 0.0).toFloat(), e.optDouble(2, 0.0).toFloat(), e.optDouble(3, 0.0).toFloat(), DrawOpsParser.paint(e.optJSONArray(4), false))
                        "line" -> cv.drawLine(e.optDouble(1, 0.0).toFloat(), e.optDouble(2, 0.0).toFloat(), e.optDouble(3, 0.0).toFloat(), e.optDouble(4, 0.0).toFloat(), DrawOpsParser.paint(e.optJSONArray(5), true))
                        "oval" -> cv.drawOval(DrawOpsParser.rectF(e, 1), DrawOpsParser.paint(e.optJSONArray(5), false))
                        "rrect" -> cv.drawRoundRect(DrawOpsParser.rectF(e, 1), e.optDouble(5, 0.0).toFloat(), e.optDouble(6, 0.0).toFloat(), DrawOpsParser.paint(e.optJSONArray(7), false))
                        "path" -> {
                            // Fill rule flag 1 selects even-odd; any other value selects winding.
                            val p = DrawOpsParser.path(e.optJSONArray(1)); p.fillType = if (e.optInt(3) == 1) android.graphics.Path.FillType.EVEN_ODD else android.graphics.Path.FillType.WINDING
                            cv.drawPath(p, DrawOpsParser.paint(e.optJSONArray(2), false))
                        }
                    }
                }
                // Unwinds any saves or layers the ops left open before the bitmap is handed to the
                // views.
                cv.restoreToCount(baseSave)
                views.setImageViewBitmap(R.id.widgetImage, bmp)

                // A link whose "tm" is one of these stop times becomes a select action rather than
                // an app deep link.
                val stopSet = stops.keys
                // Cleared first so the overlay holds only the capsules added in this pass.
                views.removeAllViews(R.id.capsuleOverlay)
                // Overlays are positioned only on API 31 and above. Below that the drawing shows
                // with no tappable capsules.
                if (Build.VERSION.SDK_INT >= 31) {
                    // Repeats the bitmap's fit in unrounded pixels so the capsules line up with
                    // the drawn content.
                    val canvasScale = kotlin.math.min(minW * densityPx / dl.w, maxH * densityPx / dl.h)
                    val offX = (minW * densityPx - dl.w * canvasScale) / 2f
                    val offY = 0f
                    var capsuleRequestCode = 0
                    for (i in 0 until ops.length()) {
                        val e = ops.optJSONArray(i) ?: continue
                        if (e.optString(0) != "link") continue
                        // Link ops are [link, left, top, right, bottom, uri] in drawing units.
                        // Width and height come from right minus left and bottom minus top, scaled
                        // the same way.
                        val l = offX + e.optDouble(1).toFloat() * canvasScale
                        val t = offY + e.optDouble(2).toFloat() * canvasScale
                        val w = (e.optDouble(3) - e.optDouble(1)).toFloat() * canvasScale
                        val h = (e.optDouble(4) - e.optDouble(2)).toFloat() * canvasScale
                        val capsule = RemoteViews(context.packageName, R.layout.widget_time_capsule)
                        WidgetBounds.setLeft(capsule, l)
                        WidgetBounds.setTop(capsule, t)
                        WidgetBounds.setWidth(capsule, w)
                        WidgetBounds.setHeight(capsule, h)
                        val link = Uri.parse(e.optString(5))
                        val linkTm = link.getQueryParameter("tm")?.toLongOrNull()
                        // Each capsule gets its own request code starting at 1000. Otherwise
                        // FLAG_UPDATE_CURRENT would make the capsules share one PendingIntent and
                        // overwrite each other's "tm" extra.
                        val pending = if (linkTm != null && linkTm in stopSet) {
                            // A displayed segment: select it and refresh the band.
                            PendingIntent.getBroadcast(
                                context, 1000 + capsuleRequestCode++,
                                Intent(context, javaClass)
                                    .setAction(ACTION_SELECT)
                                    .putExtra("tm", linkTm),
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        } else {
                            // Other links open as ACTION_VIEW limited to this app's package, in a
                            // new task because a widget click has no activity to start from.
                            PendingIntent.getActivity(
                                context, 1000 + capsuleRequestCode++,
                                Intent(Intent.ACTION_VIEW, link)
                                    .setPackage(context.packageName)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        }
                        capsule.setOnClickPendingIntent(R.id.tcRoot, pending)
                        views.addView(R.id.capsuleOverlay, capsule)
                    }
                }
            } else {
                // Placeholder for a missing or unreadable drawing. Each side is kept at least 1 px
                // because createBitmap rejects zero.
                val wPx = (minW * densityPx).roundToInt(); val hPx = (maxH * densityPx).roundToInt()
                val bmp = Bitmap.createBitmap(kotlin.math.max(1, wPx), kotlin.math.max(1, hPx), Bitmap.Config.ARGB_8888)
                val cv = Canvas(bmp)
                WidgetCanvas.drawBackground(context, cv, bmp.width, bmp.height, bg)
                val tp = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = 0x99FFFFFF.toInt()
                    textSize = 15 * context.resources.displayMetrics.scaledDensity
                }
                val msg = context.getString(R.string.noImagesYet)
                // The message wraps at 80% of the width and is centred both ways.
                val tw = kotlin.math.max(1, (bmp.width * 0.8f).roundToInt())
                val layout = StaticLayout.Builder.obtain(msg, 0, msg.length, tp, tw)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build()
                cv.translate((bmp.width - tw) / 2f, (bmp.height - layout.height) / 2f)
                layout.draw(cv)
                views.setImageViewBitmap(R.id.widgetImage, bmp)
                views.removeAllViews(R.id.capsuleOverlay)
            }

            // Day stepping — only offered once other dates exist.
            for ((viewId, dir) in listOf(R.id.todayButton to -1, R.id.datePinButton to 1)) {
                // Reads the current offset again and shows a button only if its target is today
                // (0) or a day in the map. With no days at all, both buttons are hidden.
                views.setViewVisibility(viewId, if (days.isEmpty()) View.INVISIBLE else {
                    val d = getDayOffset(prefs) + dir
                    if (d == 0 || dayKeyForOffset(d) in days) View.VISIBLE else View.INVISIBLE
                })
                // Request codes 899 and 901 keep the two step intents apart, so each button keeps
                // its own delta.
                views.setOnClickPendingIntent(viewId, PendingIntent.getBroadcast(context, 900 + dir,
                    Intent(context, javaClass).setAction(ACTION_STEP_DAY).putExtra("delta", dir),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            }

            // A tap anywhere else on the widget opens PrivacyConsentActivity.
            views.setOnClickPendingIntent(android.R.id.background, PendingIntent.getActivity(context, 0,
                Intent(context, PrivacyConsentActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    /** The day offset this widget shows, or 0 once the pick is older than ten minutes. */
    fun getDayOffset(prefs: SharedPreferences): Int {
        // A missing timestamp reads as 0, so the age is huge and the offset counts as 0 until a
        // step has been stored.
        if (System.currentTimeMillis() - prefs.getLong(dayAtKey(), 0L) >= PIN_TTL_MS) return 0
        return prefs.getInt(dayOffsetKey(), 0)
    }


    /** The capture time this widget is pinned to, or null once the pick is older than ten minutes. */
    fun getSelectedTime(prefs: SharedPreferences): Long? {
        // A stored time of 0 counts as no selection, so a capture time of exactly 0 cannot be
        // pinned.
        if (System.currentTimeMillis() - prefs.getLong(selectedAtKey(), 0L) >= PIN_TTL_MS) return null
        return prefs.getLong(selectedKey(), 0L).takeIf { it != 0L }
    }

    /**
     * Only the three actions defined here are handled; any other action goes to the base provider.
     */
    final override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_REFRESH -> refreshWidgets(context)
            ACTION_STEP_DAY -> {
                val delta = intent.getIntExtra("delta", 0)
                val prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
                val manifest = prefs.getString("planitlive_widget_${widgetKey}_manifest", null)
                    ?.let { runCatching { JSONObject(it) }.getOrNull() }
                val days = parseDayMap(manifest)
                // Steps from the current offset, which may already have lapsed to 0. The result is
                // accepted only if it lands on today or on a day in the manifest; otherwise
                // nothing changes and the widget simply redraws.
                val next = getDayOffset(prefs) + delta
                // A day step always clears a time pin, because a pin takes priority over the day
                // choice in updateWidgets.
                if (next == 0 || dayKeyForOffset(next) in days) {
                    val editor = prefs.edit()
                        .remove(selectedKey()).remove(selectedAtKey())
                    // Returning to today removes the keys instead of storing 0, so no lapse alarm
                    // is needed.
                    if (next == 0) editor.remove(dayOffsetKey()).remove(dayAtKey())
                    else {
                        editor.putInt(dayOffsetKey(), next)
                            .putLong(dayAtKey(), System.currentTimeMillis())
                        scheduleRefresh(context)
                    }
                    editor.apply()
                }
                refreshWidgets(context)
            }
            ACTION_SELECT -> {
                // A missing extra reads as 0, which selects nothing and is treated as no pin by
                // getSelectedTime.
                val time = intent.getLongExtra("tm", 0L)
                val prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
                val editor = prefs.edit()
                // Tapping the pinned capsule again clears the pin. Tapping any other capsule
                // replaces the pin and restarts its timer.
                if (getSelectedTime(prefs) == time) {
                    // The same capsule toggles back to the now image.
                    editor.remove(selectedKey()).remove(selectedAtKey())
                } else {
                    editor.putLong(selectedKey(), time).putLong(selectedAtKey(), System.currentTimeMillis())
                    scheduleRefresh(context)
                }
                editor.apply()
                refreshWidgets(context)
            }
            else -> super.onReceive(context, intent)
        }
    }

    /**
     * Re-renders only the resized widget, so its bitmap and capsule positions follow the new size.
     */
    final override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        val prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
        updateWidgets(context, appWidgetManager, intArrayOf(appWidgetId), prefs)
    }

    fun refreshWidgets(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // Looks up ids for the concrete subclass through javaClass, so sibling widgets with other
        // keys are not touched.
        val ids = appWidgetManager.getAppWidgetIds(ComponentName(context, javaClass))
        if (ids.isEmpty()) return
        updateWidgets(context, appWidgetManager, ids, context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE))
    }

    /**
     * Fires after 600000 + 1000 ms, one second after a pin lapses, so the redraw sees getDayOffset
     * and getSelectedTime already cleared. The fixed request code 999 and identical intent make a
     * new call replace any earlier alarm rather than add another.
     */
    fun scheduleRefresh(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setAndAllowWhileIdle(
            AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + PIN_TTL_MS + 1000,
            PendingIntent.getBroadcast(
                context,
                999,
                Intent(context, javaClass).setAction(ACTION_REFRESH),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
    }

    /**
     * Keys are scoped by widgetKey so each subclass keeps its own pin, day offset and timestamps.
     */
    fun selectedAtKey() = "planitlive_widget_${widgetKey}_selected_at"
    fun selectedKey() = "planitlive_widget_${widgetKey}_selected"
    fun dayAtKey() = "planitlive_widget_${widgetKey}_day_at"
    fun dayOffsetKey() = "planitlive_widget_${widgetKey}_day_offset"

    companion object {
        private const val ACTION_REFRESH = "com.solriza.planitlive.widget.DL_REFRESH"
        private const val ACTION_STEP_DAY = "com.solriza.planitlive.widget.DL_STEP_DAY"
        private const val ACTION_SELECT = "com.solriza.planitlive.widget.SELECT_TIME"
        /**
         * 600000 ms is ten minutes. It is the lifetime of both kinds of pin and the base delay of
         * the refresh alarm.
         */
        private const val PIN_TTL_MS = 600000L

        /**
         * Adds the offset to the local calendar date, so a step before the first of a month rolls
         * into the previous month. Locale.US keeps the digits ASCII to match the manifest's "d"
         * keys.
         */
        fun dayKeyForOffset(offset: Int): String = java.util.Calendar.getInstance()
            .apply { add(java.util.Calendar.DAY_OF_YEAR, offset) }
            .let { String.format(Locale.US, "%04d-%02d-%02d", it[java.util.Calendar.YEAR], it[java.util.Calendar.MONTH] + 1, it[java.util.Calendar.DAY_OF_MONTH]) }

        /** Manifest day entries {"days":[{"d":YMD,"p":bandPath}]} → {YMD: bandPath}. */
        fun parseDayMap(manifest: JSONObject?): Map<String, String?> {
            // A missing manifest or "days" array gives an empty map, which hides both step
            // buttons.
            val arr = manifest?.optJSONArray("days") ?: return emptyMap()
            val out = HashMap<String, String?>()
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                // A later entry with the same "d" replaces an earlier one.
                out[o.optString("d")] = o.optString("p")
            }
            return out
        }
    }
}
