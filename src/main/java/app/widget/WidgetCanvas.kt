/*
 * Draws the widget bitmap's background as a single anti-aliased rounded rectangle filling the
 * whole canvas.
 */
package app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

object WidgetCanvas {
    /** Fills the widget's bitmap with [color], its corners rounded by 16 dp. */
    @JvmStatic
    fun drawBackground(context: Context, canvas: Canvas, width: Int, height: Int, color: Int) {
        // At density 3.0 the radius is 48 px.
        val radius = 16f * context.resources.displayMetrics.density
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, paint)
    }
}
