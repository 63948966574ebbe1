package app.notification

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.SharedPreferences

/**
 * Base of the home-screen widgets: an update asked by the host redraws the given ids from the
 * "HomeWidgetPreferences" preferences.
 */
abstract class WidgetProviderBase : AppWidgetProvider() {
    abstract fun updateWidgets(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, prefs: SharedPreferences)

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        updateWidgets(context, appWidgetManager, appWidgetIds, context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE))
    }
}
