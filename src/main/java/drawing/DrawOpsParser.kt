package drawing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import app.camera.FontLoader
import org.json.JSONArray
import org.json.JSONObject

/**
 * What a display list's ops draw with: the app's font, the images decoded so far (key -> bitmap;
 * the manifest's images map keys to file paths), and the readers of the ops' rect, path and paint
 * arrays.
 */
@Suppress("UNUSED_PARAMETER")
class DrawOpsParser(context: Context, images: JSONObject?) {
    /** The app's font; the default one where it can't be loaded. */
    val typeface: Typeface = runCatching { FontLoader.load(context.resources) }.getOrDefault(Typeface.DEFAULT)
    val imageCache = HashMap<String, Bitmap?>()

    companion object {
        /** left, top, right, bottom at op[index] to op[index + 3]. */
        @JvmStatic
        fun rectF(op: JSONArray, index: Int) = RectF(
            op.optDouble(index, 0.0).toFloat(), op.optDouble(index + 1, 0.0).toFloat(),
            op.optDouble(index + 2, 0.0).toFloat(), op.optDouble(index + 3, 0.0).toFloat())

        /**
         * Segments, each an array led by its verb: ["M", x, y], ["L", x, y], ["Q", x1, y1, x, y],
         * ["C", x1, y1, x2, y2, x, y], ["Z"].
         */
        @JvmStatic
        fun path(array: JSONArray?): Path {
            val p = Path()
            for (i in 0 until (array?.length() ?: 0)) {
                val s = array!!.optJSONArray(i) ?: continue
                fun f(k: Int) = s.optDouble(k, 0.0).toFloat()
                when (s.optString(0)) {
                    "M" -> p.moveTo(f(1), f(2))
                    "L" -> p.lineTo(f(1), f(2))
                    "Q" -> p.quadTo(f(1), f(2), f(3), f(4))
                    "C" -> p.cubicTo(f(1), f(2), f(3), f(4), f(5), f(6))
                    "Z" -> p.close()
                }
            }
            return p
        }

        /**
         * [color, strokeWidth]: color is ARGB; a width above 0 strokes the outline, none or 0
         * fills. [stroke] strokes whatever the width (lines).
         */
        @JvmStatic
        fun paint(array: JSONArray?, stroke: Boolean) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = array?.optInt(0) ?: 0xFF000000.toInt()
            strokeWidth = array?.optDouble(1, 0.0)?.toFloat() ?: 0f
            style = if (stroke || strokeWidth > 0f) Paint.Style.STROKE else Paint.Style.FILL
        }
    }
}
