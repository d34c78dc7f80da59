package app.widget.loader

import G8.E_2
import G8.i_2
import android.appwidget.AppWidgetManager
import android.content.Context
import mobi.cylerix.photoweather.features.widget.WeatherShotWidgetProvider

class WidgetPhotoLoader(
    val context: Context,
    val appWidgetManager: AppWidgetManager,
    val appWidgetId: Int
) : Function1<E_2, Unit> {

    override fun invoke(snapshot: E_2) {
        val provider = WeatherShotWidgetProvider.Companion
        // Only the first element of d() is used. An empty list leaves latest null, and nothing is
        // loaded.
        val latest = if (snapshot.d().isNotEmpty()) snapshot.d()[0] as i_2 else null

        val imageUrl = latest?.e("imageUrl")
        // A null or blank imageUrl skips the load, so the widget is not updated here. When the
        // check passes, latest is non-null, so latest!! below cannot throw.
        if (!imageUrl.isNullOrBlank()) {
            com.bumptech.glide.b.g(context).f().Q(imageUrl)
                .P(
                    WidgetImageTarget(
                        context,
                        appWidgetManager,
                        appWidgetId,
                        latest!!.b.b.g()
                    )
                )
                .S()
        }
    }
}
