/*
 * Renders a home-screen widget as one bitmap per instance: a moon disk for the chosen day, lit and
 * shadowed from that day's MoonInfo, with its illumination percentage, a phase name and a left
 * column of date texts, all pushed through RemoteViews. Every input comes from one
 * SharedPreferences file: per-day texts, theme, locale, coordinates, an optional moon texture and
 * localized phase names. Each falls back to built-in values when missing or unparsable. The
 * previous and next buttons send STEP_DAY broadcasts back to onReceive, which stores a day offset
 * together with the time it was chosen. getSelectedOffset drops that offset after
 * SELECTED_DAY_TTL_MS, and alarms set through scheduleRefresh redraw when the selection expires
 * and just after each midnight.
 */
package com.solriza.planitlive

import app.camera.SessionHolder
import app.notification.WidgetProviderBase
import app.photo.DayTexts
import app.photo.ImageSample
import app.photo.MoonInfo
import app.photo.WidgetTheme
import app.widget.WidgetCanvas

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
import android.graphics.Color
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.text.format.DateFormat
import android.widget.RemoteViews

import org.json.JSONArray
import org.json.JSONObject

import java.io.File
import java.text.NumberFormat
import android.icu.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Home screen widget that draws the moon for the selected day next to that day's date texts.
 */
class PlanItLiveHomeWidgetProvider : WidgetProviderBase() {
    /**
     * Computes everything shared by all instances once: selected day, moon data, texts, theme,
     * moon image and phase label. It then draws and pushes a bitmap per widget id and finally arms
     * the midnight refresh. The offset is read once here, so every instance shows the same day.
     */
    override fun updateWidgets(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        val now = System.currentTimeMillis()
        val dayTexts = loadDayTexts(widgetData)
        val offset = getSelectedOffset(widgetData, now)
        // The selected day keeps the current time of day, shifted by whole calendar days, so the
        // moon is computed for the same clock time on that day.
        val selectedCalendar = Calendar.getInstance().apply {
            timeInMillis = now
            add(Calendar.DAY_OF_YEAR, offset)
        }
        val localeTag = widgetData.getString(PREF_LOCALE, null)
        val appLocale = localeTag?.let { Locale.forLanguageTag(it) } ?: Locale.getDefault()
        val moon = MoonInfo(
            utcTimeMs = selectedCalendar.timeInMillis,
            lat = readDouble(widgetData, PREF_LAT) ?: DEFAULT_LAT,
            lon = readDouble(widgetData, PREF_LON) ?: DEFAULT_LON
        )
        // Texts supplied by the app win; otherwise they are built from the calendar. For Chinese
        // the title is the localized year and month and the subtitle the weekday; for every other
        // language the two are swapped. The day number is zero padded with US digits, so day 7
        // becomes "07".
        val day = dayTexts[formatDateKey(selectedCalendar)] ?: run {
            val chinese = appLocale.language == "zh"
            val pattern = DateFormat.getBestDateTimePattern(
                appLocale,
                if (chinese) "yMMMM" else "EEEE"
            )
            val formatter = SimpleDateFormat(pattern, appLocale)
            DayTexts(
                kicker = null,
                title = formatter.format(selectedCalendar.time),
                dayNumber = String.format(Locale.US, "%02d", selectedCalendar.get(Calendar.DAY_OF_MONTH)),
                subtitle = SimpleDateFormat(
                    DateFormat.getBestDateTimePattern(
                        appLocale,
                        if (chinese) "EEEE" else "yMMMM"
                    ),
                    appLocale
                ).format(selectedCalendar.time)
            )
        }
        // Each key missing from the theme JSON takes the same default as the full fallback theme
        // below, and unparsable JSON gives that fallback. Light mode is on only when "light" is
        // exactly 1.
        val theme = widgetData.getString(PREF_THEME, null)
            ?.toJsonOrNull()
            ?.let {
                WidgetTheme(
                    background = it.optInt("background", 0xFF121626.toInt()),
                    text = it.optInt("text", 0xFFF3F5FB.toInt()),
                    hint = it.optInt("hint", 0x99FFFFFF.toInt()),
                    accent = it.optInt("accent", 0xFF3FE3B4.toInt()),
                    isLight = it.optInt("light", 0) == 1
                )
            }
            ?: WidgetTheme(
                background = 0xFF121626.toInt(),
                text = 0xFFF3F5FB.toInt(),
                hint = 0x99FFFFFF.toInt(),
                accent = 0xFF3FE3B4.toInt(),
                isLight = false
            )

        // The shared texture is used only when its file exists, decodes to a bitmap and its
        // metadata parses as JSON; any failure falls back to the bundled drawable.
        val sharedTexture = widgetData.getString(PREF_MOON_TEXTURE, null)
            ?.let(::File)
            ?.takeIf { it.exists() }
            ?.let { BitmapFactory.decodeFile(it.absolutePath) }
        val sharedTextureMeta = widgetData.getString(PREF_MOON_TEXTURE_META, null)?.toJsonOrNull()
        val moonImage = if (sharedTexture != null && sharedTextureMeta != null) {
            // For the shared texture, the third value is the parallactic angle for the time and
            // place recorded in its metadata (keys t, lat, lon). The draw step rotates by the
            // difference between this and the selected moment's angle.
            ImageSample(
                sharedTexture,
                0.5f,
                MoonInfo(
                    utcTimeMs = sharedTextureMeta.optLong("t"),
                    lat = sharedTextureMeta.optDouble("lat"),
                    lon = sharedTextureMeta.optDouble("lon")
                ).parallacticAngle
            )
        } else {
            // inScaled = false decodes the drawable at its stored pixel size instead of scaling it
            // for screen density. The bundled image gets scale 0.475 and no rotation offset.
            val src = BitmapFactory.Options().apply { inScaled = false }
            ImageSample(
                BitmapFactory.decodeResource(context.resources, R.drawable.planitlive_home_widget_moon, src),
                0.475f,
                0.0
            )
        }
        val compatContext = SessionHolder(context, 23)
        val density = context.resources.displayMetrics.density
        val percentFormat = NumberFormat.getPercentInstance(appLocale).apply {
            minimumFractionDigits = 1
            maximumFractionDigits = 1
        }
        // The percent value is divided by 100 for the percent formatter. For example, 42.37
        // becomes 0.4237 and, with one fraction digit, shows as 42.4% in a US locale.
        val percentText = percentFormat.format(moon.illuminatedPercent / 100.0)
        // Maps illumination and waxing to an index into the eight phase names. Up to 2.5% is 0;
        // below 47.5 is 1 or 7; up to 52.5 is 2 or 6; below 97.5 is 3 or 5; above that is 4. For
        // example, 30% and waning gives 7.
        val knownPhase = if (moon.illuminatedPercent <= 2.5) {
            0
        } else if (moon.illuminatedPercent < 47.5) {
            if (moon.isWaxing) 1 else 7
        } else if (moon.illuminatedPercent <= 52.5) {
            if (moon.isWaxing) 2 else 6
        } else if (moon.illuminatedPercent < 97.5) {
            if (moon.isWaxing) 3 else 5
        } else {
            4
        }
        // A localized list replaces the English names only when it parses as a JSON array of
        // exactly eight entries, so the index from knownPhase always exists in it.
        val localizedPhase = widgetData.getString(PREF_PHASE_NAMES, null)
            ?.let { runCatching { JSONArray(it) }.getOrNull() }
            ?.takeIf { phases -> phases.length() == moonPhaseNames.size }
            ?.optString(knownPhase)
            ?: moonPhaseNames[knownPhase]

        for (appWidgetId in appWidgetIds) {
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
            // Missing or zero size options fall back to 320 by 150 dp, which are then turned into
            // pixels with the display density.
            val widthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0).takeIf { it > 0 } ?: 320
            val heightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0).takeIf { it > 0 } ?: 150
            val widthPx = (widthDp * density).roundToInt()
            val heightPx = (heightDp * density).roundToInt()
            val bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            WidgetCanvas.drawBackground(compatContext.context, canvas, widthPx, heightPx, theme.background)

            // After this scale, all drawing works in a space 170 units tall, whatever the widget
            // height. Example: 150 dp at density 2 gives 300 px and unit of about 1.765. A 640 px
            // width then becomes about 362.7 units, so contentEnd is about 336.7.
            val unit = heightPx / 170f
            canvas.scale(unit, unit)
            val moonSize = 99.08f
            val centers = max(40f, moonSize)
            val namePaint = compatContext.createTextPaint(16f, theme.text)
            val phasePaint = compatContext.createTextPaint(14f, theme.hint)
            val finalWidth = widthPx / unit
            val contentEnd = finalWidth - 26f
            val contentWidth = finalWidth - 52f
            val gap = 2f
            // The right block is the moon square plus the two info lines: 99.08 + 2 + 16 + 24.92 =
            // 142 units. So top = (170 - 142) / 2 = 14, which centers the block vertically. The
            // moon square is right-aligned at contentEnd, 26 units from the edge.
            val blockHeight = centers + gap + 16f + 24.92f
            val top = (170f - blockHeight) / 2f
            val moonLeft = contentEnd - centers
            val moonTop = top
            val moonCx = moonLeft + centers / 2f
            val moonCy = moonTop + centers / 2f

            // Below the horizon the moon is drawn at half opacity.
            val afterhoursLayer = !(moon.altitude >= 0.0)
            // The returned save count is kept so the layer can be popped after the moon is drawn,
            // and -1 marks that no layer was opened. The layer bounds reach one moon size past the
            // square on each side.
            val afterhoursSaved = if (afterhoursLayer) {
                canvas.saveLayerAlpha(
                    moonLeft - centers,
                    moonTop - centers,
                    moonLeft + centers * 2f,
                    moonTop + centers * 2f,
                    128
                )
            } else {
                -1
            }
            // A glow is drawn only while the moon is above the horizon. Light themes get a soft
            // dark shadow slightly below the disk; dark themes get an accent halo plus a radial
            // core gradient. glowRadius / 2 is 99.08 × 0.57, about 56.5 units, just larger than
            // the disk radius of about 47.1.
            if (moon.altitude >= 0.0) {
                val glowRadius = centers * (0.57f * 2f)
                if (theme.isLight) {
                    val glow = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                        color = Color.argb(46, 0, 0, 0)
                        maskFilter = android.graphics.BlurMaskFilter(
                            centers * 0.05f,
                            android.graphics.BlurMaskFilter.Blur.NORMAL
                        )
                    }
                    canvas.drawCircle(moonCx, moonCy + centers * 0.03f, glowRadius / 2f + centers * 0.005f, glow)
                } else {
                    val glowPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                        color = SessionHolder.withAlpha(theme.accent, .10)
                        maskFilter = android.graphics.BlurMaskFilter(
                            centers * 0.08f,
                            android.graphics.BlurMaskFilter.Blur.NORMAL
                        )
                    }
                    canvas.drawCircle(moonCx, moonCy, glowRadius / 2f + centers * 0.07f, glowPaint)
                    val corePaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                        shader = android.graphics.RadialGradient(
                            moonCx,
                            moonCy,
                            glowRadius / 2f,
                            intArrayOf(
                                SessionHolder.withAlpha(Color.WHITE, .18),
                                SessionHolder.withAlpha(theme.accent, .12),
                                SessionHolder.withAlpha(theme.accent, .06),
                                Color.TRANSPARENT
                            ),
                            floatArrayOf(0f, .5f, .86f, 1f),
                            android.graphics.Shader.TileMode.CLAMP
                        )
                    }
                    canvas.drawCircle(moonCx, moonCy, glowRadius / 2f, corePaint)
                }
            }

            // The disk radius is 0.95 of half the square, about 47.06 units. Clipping to this
            // circle keeps both texture and shadow inside the disk, and this save is popped before
            // the alpha layer.
            val moonRadius = centers * (.95f / 2f)
            canvas.save()
            canvas.clipPath(Path().apply {
                addCircle(moonCx, moonCy, moonRadius, Path.Direction.CW)
            })
            moonImage.bitmap?.let { bitmap ->
                canvas.save()
                canvas.translate(moonCx, moonCy)
                // canvas.rotate takes degrees, so the angles are used as degrees. The image is
                // turned by the selected moment's parallactic angle minus the angle stored with
                // the image, which is 0 for the bundled drawable.
                canvas.rotate((moon.parallacticAngle - moonImage.timestamp).toFloat())
                // The sample's scale is the moon's radius as a fraction of the image side, so the
                // drawn side is moonRadius / scale. That gives 47.06 / 0.475 = 99.08 for the
                // bundled image and 47.06 / 0.5 ≈ 94.1 for a shared texture.
                val drawSize = moonRadius / moonImage.scale
                canvas.drawBitmap(
                    bitmap,
                    Rect(0, 0, bitmap.width, bitmap.height),
                    RectF(-drawSize / 2f, -drawSize / 2f, drawSize / 2f, drawSize / 2f),
                    android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG or android.graphics.Paint.FILTER_BITMAP_FLAG)
                )
                canvas.restore()
            }
            // A moon lit 99.5% or more gets no shadow at all.
            if (moon.illuminatedPercent / 100.0 < .995) {
                val p = moon.illuminatedPercent / 100.0
                canvas.save()
                canvas.translate(moonCx, moonCy)
                // Rotating by brightLimbAngle - 90 orients the shadow, which is built on the
                // negative x side of this frame.
                canvas.rotate((moon.brightLimbAngle - 90).toFloat())
                val shadow = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                    color = 0xFF070707.toInt()
                    // Traced from p: at p = 0.5 the opacity factor is 0.7608, giving alpha 194. Up
                    // to p = 0.95 it rises linearly to 0.95 (242). Below 0.5 the second branch
                    // also rises, reaching 0.85 (216) at p = 0.05. Both clamp beyond 0.45 from the
                    // half.
                    alpha = ((if (p >= .5) {
                        val eased = 0.7607843137254902 + 0.1892156862745098 * min(1.0, (p - .5) / .45)
                        eased
                    } else {
                        0.7607843137254902 - min(1.0, (.5 - p) / .45) * -0.08921568627450982
                    }) * 255).toInt()
                }
                val terminator = p <= .005
                val shadowPath = Path()
                if (terminator) {
                    // A nearly new moon is shadowed as a whole disk.
                    shadowPath.addCircle(0f, 0f, moonRadius, Path.Direction.CW)
                } else {
                    // The path runs down the left half of the rim from top to bottom, then back up
                    // along a half ellipse whose horizontal half-axis is (1 - 2p) × radius. At p =
                    // 0.25 the ellipse bulges half a radius into the right side, leaving a lit
                    // crescent. At p = 0.75 the factor is -0.5, so the ellipse bends left and only
                    // a thin shadow crescent remains.
                    val segments = 96
                    for (i in 0..segments) {
                        val a = i * PI / segments
                        val x = (sin(a) * -moonRadius).toFloat()
                        val y = (cos(a) * -moonRadius).toFloat()
                        if (i == 0) shadowPath.moveTo(x, y) else shadowPath.lineTo(x, y)
                    }
                    for (i in segments downTo 0) {
                        val a = i * PI / segments
                        shadowPath.lineTo((sin(a) * ((1 - 2 * p) * moonRadius)).toFloat(), (cos(a) * -moonRadius).toFloat())
                    }
                    shadowPath.close()
                }
                canvas.drawPath(shadowPath, shadow)
                canvas.restore()
            }
            canvas.restore()
            // Popping to the saved count ends the half-opacity layer and blends everything drawn
            // into it onto the bitmap.
            if (afterhoursSaved >= 0) {
                canvas.restoreToCount(afterhoursSaved)
            }

            // The info lines sit right under the moon square. Both the percentage and the phase
            // name are right-aligned at contentEnd by subtracting their measured width.
            val infoY = moonTop + centers + gap
            canvas.drawText(percentText, contentEnd - namePaint.measureText(percentText), infoY + namePaint.textSize * Baseline, namePaint)
            // The glyph's points lie in a 24-unit box scaled by 16/24 to 16 units, placed left of
            // the percentage with a 2-unit gap. For a waxing moon each y is mirrored as 24 - y.
            val glyph = 16f / 24f
            val glyphX = contentEnd - namePaint.measureText(percentText) - gap - 24f * glyph
            val glyphY = infoY + 2.9119997f
            val crescent = android.graphics.Path().apply {
                val points = floatArrayOf(
                    20f, 12f, 18.59f, 10.59f, 13f, 16.17f, 13f, 4f,
                    11f, 4f, 11f, 16.17f, 5.42f, 10.58f, 4f, 12f,
                    12f, 20f
                )
                var first = true
                for (i in points.indices step 2) {
                    val x = glyphX + points[i] * glyph
                    val y = glyphY + (if (moon.isWaxing) 24f - points[i + 1] else points[i + 1]) * glyph
                    if (first) { moveTo(x, y); first = false } else lineTo(x, y)
                }
                close()
            }
            canvas.drawPath(crescent, android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply { color = theme.accent })
            canvas.drawText(localizedPhase, contentEnd - phasePaint.measureText(localizedPhase), phasePaint.textSize * Baseline + (infoY + 21.824f), phasePaint)

            // The text column gets what remains after an 8-unit gutter and the widest right-side
            // item: the moon square, the percentage plus 18 units for its glyph and gap, or the
            // phase name.
            val leftColumnWidth = contentWidth - 8 - max(
                centers,
                max(namePaint.measureText(percentText) + 18f, phasePaint.measureText(localizedPhase))
            )
            val lines = buildList {
                day.kicker?.let { add(Triple(it, 13f, theme.accent)) }
                add(Triple(day.title, 17f, theme.text))
                add(Triple(day.dayNumber, 56f, theme.text))
                add(Triple(day.subtitle, 16f, theme.hint))
            }
            // Each line takes size × 1.364 units. With a kicker the sizes 13 + 17 + 56 + 16 = 102
            // give 139.1 units, so the first line starts at (170 - 139.1) / 2 ≈ 15.4; without a
            // kicker it starts near 24.3.
            val gaps = lines.map { it.second * LineSpacing }
            run {
                var y = (170f - gaps.sumOf { it.toDouble() }.toFloat()) / 2f
                lines.forEachIndexed { index, (text, size, color) ->
                    val paint = compatContext.createTextPaint(size, color)
                    val measured = paint.measureText(text)
                    // A line too wide for the column is shrunk to fit, but never below 70% of its
                    // size, and anything still too wide is cut with an ellipsis. The (size -
                    // textSize) / 2 term below keeps a shrunk line centered in its original slot.
                    if (measured > leftColumnWidth) paint.textSize = max(.7f, leftColumnWidth / measured) * size
                    val displayText = TextUtils.ellipsize(
                        text,
                        paint,
                        leftColumnWidth,
                        TextUtils.TruncateAt.END
                    ).toString()
                    canvas.drawText(displayText, 26f, y + (size - paint.textSize) / 2f + paint.textSize * Baseline, paint)
                    y += gaps[index]
                }
            }

            val views = RemoteViews(context.packageName, R.layout.planitlive_home_widget).apply {
                setImageViewBitmap(R.id.planitlive_home_widget_drawn, bitmap)
                // Tapping the widget while it shows today opens PrivacyConsentActivity. For
                // another day it sends a VIEW intent on the app's own URI scheme carrying the
                // selected time in milliseconds, limited to this package.
                val selectedDate = if (offset == 0) null else selectedCalendar.timeInMillis
                val launchIntent = selectedDate?.let {
                    Intent(Intent.ACTION_VIEW, Uri.parse("planitlive://open?v=2&tm=$it"))
                        .setPackage(context.packageName)
                } ?: Intent(context, PrivacyConsentActivity::class.java)
                // The distinct request code keeps this PendingIntent apart from the others this
                // class creates (101, 102, 199 and 201).
                setOnClickPendingIntent(
                    android.R.id.background,
                    PendingIntent.getActivity(
                        context,
                        100,
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
                // Each step button is enabled by asking whether the current offset plus its delta
                // is a selectable day.
                bindStepButton(context, this, R.id.planitlive_home_widget_prev, -1, isDaySelectable(widgetData, now, -1, dayTexts), theme)
                bindStepButton(context, this, R.id.planitlive_home_widget_next, 1, isDaySelectable(widgetData, now, 1, dayTexts), theme)
            }
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        // Refresh shortly after the next midnight.
        val tomorrow = Calendar.getInstance().apply {
            timeInMillis = now
            add(Calendar.DAY_OF_YEAR, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 5)
            set(Calendar.MILLISECOND, 0)
        }
        scheduleRefresh(context, 102, AlarmManager.RTC, tomorrow.timeInMillis)
    }

    /**
     * Returns without drawing or scheduling anything when no instance of this provider is placed.
     * The prefs file name must match the one the other entry points read.
     */
    fun updateAllWidgets(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, PlanItLiveHomeWidgetProvider::class.java))
        if (appWidgetIds.isEmpty()) return
        val prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
        updateWidgets(context, appWidgetManager, appWidgetIds, prefs)
    }

    /**
     * Resizing redraws only the changed instance, using its new size options.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        val prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
        updateWidgets(context, appWidgetManager, intArrayOf(appWidgetId), prefs)
    }

    /**
     * Broadcasts other than the two custom actions go to the base class.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_REFRESH -> updateAllWidgets(context)
            ACTION_STEP_DAY -> {
                val delta = intent.getIntExtra("delta", 0)
                val prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
                val now = System.currentTimeMillis()
                // A step that is not selectable still redraws every widget, which also refreshes
                // the buttons' enabled state.
                if (isDaySelectable(prefs, now, delta, loadDayTexts(prefs))) {
                    val nextOffset = getSelectedOffset(prefs, now) + delta
                    val editor = prefs.edit()
                    // Returning to offset 0 clears both keys, so getSelectedOffset reads a
                    // selection time of 0 and reports today. Any other offset restamps the
                    // selection time, so each tap restarts the expiry window.
                    if (nextOffset == 0) {
                        editor.remove(PREF_OFFSET).remove(PREF_SELECTED_AT)
                    } else {
                        editor.putInt(PREF_OFFSET, nextOffset).putLong(PREF_SELECTED_AT, now)
                        // The refresh fires one second after the selection expires, on the
                        // elapsed-realtime clock so wall-clock changes don't move it. Reusing
                        // request code 101 makes a later tap replace the earlier alarm.
                        scheduleRefresh(
                            context,
                            101,
                            AlarmManager.ELAPSED_REALTIME,
                            SystemClock.elapsedRealtime() + SELECTED_DAY_TTL_MS + 1_000
                        )
                    }
                    editor.apply()
                }
                updateAllWidgets(context)
            }
            else -> super.onReceive(context, intent)
        }
    }

    companion object {

        private const val PREF_DAY_TEXTS = "planitlive_home_widget_day_texts"
        private const val PREF_SELECTED_AT = "planitlive_home_widget_selected_at"
        private const val PREF_OFFSET = "planitlive_home_widget_selected_offset"
        private const val PREF_LOCALE = "planitlive_home_widget_locale"
        private const val PREF_LAT = "planitlive_home_widget_lat"
        private const val PREF_LON = "planitlive_home_widget_lon"
        private const val PREF_THEME = "planitlive_home_widget_theme"
        private const val PREF_MOON_TEXTURE = "planitlive_home_widget_moon_texture"
        private const val PREF_MOON_TEXTURE_META = "planitlive_home_widget_moon_texture_meta"
        private const val PREF_PHASE_NAMES = "planitlive_home_widget_phase_names"

        private const val ACTION_REFRESH = "com.solriza.planitlive.widget.REFRESH"
        private const val ACTION_STEP_DAY = "com.solriza.planitlive.widget.STEP_DAY"

        // A day picked with the step buttons falls back to today after this long.
        private const val SELECTED_DAY_TTL_MS = 600000L

        private const val DEFAULT_LAT = 33.0
        private const val DEFAULT_LON = -117.0

        /**
         * Baseline times a line's text size gives the drawText y measured from the top of its
         * slot. LineSpacing times a line's size gives that line's slot height.
         */
        private const val Baseline = 1.011f
        private const val LineSpacing = 1.364f

        private val moonPhaseNames = listOf(
            "New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous",
            "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"
        )

        /**
         * Returns null instead of throwing on malformed JSON.
         */
        private fun String.toJsonOrNull(): JSONObject? = runCatching { JSONObject(this) }.getOrNull()

        /**
         * With no stored selection time the difference from 0 is far beyond the TTL, so the result
         * is 0. A selection stays valid for 600000 ms, ten minutes; an older stored offset is
         * ignored but not removed.
         */
        private fun getSelectedOffset(prefs: SharedPreferences, now: Long): Int {
            val selectedAt = prefs.getLong(PREF_SELECTED_AT, 0L)
            if (now - selectedAt >= SELECTED_DAY_TTL_MS) return 0
            return prefs.getInt(PREF_OFFSET, 0)
        }

        /**
         * The stored JSON object maps date keys to arrays of exactly four values: kicker (JSON
         * null for none), title, day number and subtitle. Entries that are not arrays, or have
         * another length, are skipped. Missing or malformed JSON gives an empty map.
         */
        private fun loadDayTexts(prefs: SharedPreferences): Map<String, DayTexts> {
            val json = prefs.getString(PREF_DAY_TEXTS, null) ?: return emptyMap()
            val object0 = json.toJsonOrNull() ?: return emptyMap()
            val output = HashMap<String, DayTexts>()
            val keys = object0.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val values = object0.optJSONArray(key) ?: continue
                if (values.length() != 4) continue
                output[key] = DayTexts(
                    kicker = if (values.isNull(0)) null else values.optString(0),
                    title = values.optString(1),
                    dayNumber = values.optString(2),
                    subtitle = values.optString(3)
                )
            }
            return output
        }

        /**
         * Builds the lookup key as a zero-padded year-month-day. Calendar.MONTH is zero-based,
         * hence the + 1, so a month index of 2 becomes "03".
         */
        private fun formatDateKey(calendar: Calendar): String = String.format(
            Locale.US,
            "%04d-%02d-%02d",
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )

        /**
         * Today is always selectable. When day texts exist, only dates with an entry can be
         * chosen, so stepping cannot pass a date without one. With no texts, any day within 366
         * days either way is allowed. Example: offset 3 plus delta 1 needs an entry for the date
         * four days from now.
         */
        private fun isDaySelectable(
            prefs: SharedPreferences,
            now: Long,
            delta: Int,
            dayTexts: Map<String, DayTexts>
        ): Boolean {
            val targetOffset = getSelectedOffset(prefs, now) + delta
            if (targetOffset == 0) return true
            if (dayTexts.isNotEmpty()) {
                val targetDate = Calendar.getInstance().apply {
                    timeInMillis = now
                    add(Calendar.DAY_OF_YEAR, targetOffset)
                }
                return formatDateKey(targetDate) in dayTexts
            }
            return abs(targetOffset) <= 366
        }

        private fun bindStepButton(
            context: Context,
            views: RemoteViews,
            viewId: Int,
            delta: Int,
            enabled: Boolean,
            theme: WidgetTheme
        ) {
            // A disabled button is drawn fully transparent.
            views.setTextColor(viewId, if (enabled) theme.hint else 0)
            // Request code 200 + delta gives 199 and 201. Extras are not part of PendingIntent
            // identity, so without different codes both buttons would share one intent and one
            // delta.
            views.setOnClickPendingIntent(
                viewId,
                PendingIntent.getBroadcast(
                    context,
                    200 + delta,
                    Intent(context, PlanItLiveHomeWidgetProvider::class.java)
                        .setAction(ACTION_STEP_DAY)
                        .putExtra("delta", delta),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
        }

        /**
         * Coordinates are stored as the raw bits of a double in a long preference, and contains
         * separates an absent key from a stored 0. A value stored under another type throws on
         * getLong and gives null, so the caller uses the default.
         */
        private fun readDouble(prefs: SharedPreferences, key: String): Double? {
            if (!prefs.contains(key)) return null
            return runCatching { java.lang.Double.longBitsToDouble(prefs.getLong(key, 0L)) }.getOrNull()
        }

        /**
         * setAndAllowWhileIdle lets the alarm run even in idle mode. Reusing a request code
         * replaces that code's earlier alarm, so 101 and 102 each keep at most one pending
         * refresh.
         */
        private fun scheduleRefresh(context: Context, requestCode: Int, type: Int, triggerAtMillis: Long) {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            manager.setAndAllowWhileIdle(
                type,
                triggerAtMillis,
                PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    Intent(context, PlanItLiveHomeWidgetProvider::class.java).setAction(ACTION_REFRESH),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
        }
    }
}
