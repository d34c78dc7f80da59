package app.widget.loader

import Y3.a_2
import a4.t_2
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.widget.WeatherShotWidgetProvider
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity
import notifications.scheduling.PushResponse
import q4.f_2
import r4.e_2

class WidgetImageTarget(
    val context: Context,
    val appWidgetManager: AppWidgetManager,
    val appWidgetId: Int,
    val postId: String
) : f_2<Bitmap> {

    override fun a(resource: Bitmap, model: Any, target: e_2<Bitmap>, dataSource: a_2): Boolean {
        val intent = Intent(this.context, MainActivity::class.java).apply {
            setAction("android.intent.action.VIEW")
            // The timestamp is taken when the bitmap arrives, not when the widget is tapped.
            putExtra(
                "PushResponseExtra",
                PushResponse("Widget", "Widget - Featured click", "click", System.currentTimeMillis(), "post", postId)
            )
        }
        val pendingIntent = PendingIntent.getActivity(this.context, 0, intent, 67108864)
        // updateAppWidget replaces the widget's whole view set with this fresh RemoteViews, so any
        // view state not set here is lost.
        val remoteViews = RemoteViews(context.packageName, R.layout.mobi2)
        remoteViews.setOnClickPendingIntent(R.id.featured, pendingIntent)
        // INVISIBLE keeps right_layout's space in the layout, unlike GONE.
        remoteViews.setViewVisibility(R.id.right_layout, View.INVISIBLE)
        remoteViews.setViewVisibility(R.id.featured, View.VISIBLE)
        remoteViews.setImageViewBitmap(R.id.featured, resource)
        appWidgetManager.updateAppWidget(intArrayOf(this.appWidgetId), remoteViews)
        return true
    }

    /**
     * On failure the fallback view is shown instead, and false is returned.
     */
    override fun f(e: t_2?, target: e_2<Bitmap>): Boolean {
        Log.e("WeatherShotWidget", "Glide onLoadFailed", e)
        val provider = WeatherShotWidgetProvider.Companion
        provider.showFallbackView(context, appWidgetManager, appWidgetId)
        return false
    }
}
