package app.camera

import android.util.TypedValue
import android.widget.RemoteViews
import com.solriza.planitlive.R

/** Places a time capsule (layout widget_time_capsule) in its overlay: its root's margins and size, in pixels (API 31). */
object WidgetBounds {
    fun setLeft(capsule: RemoteViews, px: Float) =
        capsule.setViewLayoutMargin(R.id.tcRoot, RemoteViews.MARGIN_LEFT, px, TypedValue.COMPLEX_UNIT_PX)

    fun setTop(capsule: RemoteViews, px: Float) =
        capsule.setViewLayoutMargin(R.id.tcRoot, RemoteViews.MARGIN_TOP, px, TypedValue.COMPLEX_UNIT_PX)

    fun setWidth(capsule: RemoteViews, px: Float) =
        capsule.setViewLayoutWidth(R.id.tcRoot, px, TypedValue.COMPLEX_UNIT_PX)

    fun setHeight(capsule: RemoteViews, px: Float) =
        capsule.setViewLayoutHeight(R.id.tcRoot, px, TypedValue.COMPLEX_UNIT_PX)
}
