package mobi.cylerix.photoweather.features.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import app.widget.loader.WidgetCompanion

/**
 * The home-screen widget: each update shows the social network's newest featured photo of the
 * category that the widget's settings chose.
 */
class WeatherShotWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            Companion.updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    companion object : WidgetCompanion()
}
