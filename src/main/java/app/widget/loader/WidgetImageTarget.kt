/*
 * A Glide request listener that puts a loaded bitmap into one app widget and makes a tap on it
 * open the main activity for a given post. On success it builds the RemoteViews itself and pushes
 * them through AppWidgetManager. On failure it logs the error and asks the widget provider's
 * companion to show its fallback view. The photo loader creates one per load, passing the widget
 * id and the post id that the tap should carry.
 */
package app.widget.loader

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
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

class WidgetImageTarget(
    val context: Context,
    val appWidgetManager: AppWidgetManager,
    val appWidgetId: Int,
    val postId: String
) : RequestListener<Bitmap> {

    /**
     * Returning true tells Glide the resource has been handled, so the target's own
     * onResourceReady is not called.
     */
    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        val intent = Intent(this.context, MainActivity::class.java).apply {
            setAction(Intent.ACTION_VIEW)
            // The extra is a PushResponse holding fixed widget labels, the current time and the
            // post id.
            putExtra(
                "PushResponseExtra",
                PushResponse("Widget", "Widget - Featured click", "click", System.currentTimeMillis(), "post", postId)
            )
        }
        // One tap per widget (request code: its id), which each update points at the post it shows.
        val pendingIntent = PendingIntent.getActivity(this.context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val remoteViews = RemoteViews(context.packageName, R.layout.mobi2)
        remoteViews.setOnClickPendingIntent(R.id.featured, pendingIntent)
        // Hiding right_layout and showing featured switches the widget to its image state, and
        // updateAppWidget replaces the whole view set for this one widget id.
        remoteViews.setViewVisibility(R.id.right_layout, View.INVISIBLE)
        remoteViews.setViewVisibility(R.id.featured, View.VISIBLE)
        remoteViews.setImageViewBitmap(R.id.featured, resource)
        appWidgetManager.updateAppWidget(intArrayOf(this.appWidgetId), remoteViews)
        return true
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
        Log.e("WeatherShotWidget", "Glide onLoadFailed", e)
        val provider = WeatherShotWidgetProvider.Companion
        provider.showFallbackView(context, appWidgetManager, appWidgetId)
        // Returning false lets Glide also pass the failure on to the target.
        return false
    }
}
