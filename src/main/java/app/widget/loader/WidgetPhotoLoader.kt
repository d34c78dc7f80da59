/*
 * A callback for a Firestore query result. It reads imageUrl from the first document and starts a
 * Glide bitmap load, whose result reaches the widget only through WidgetImageTarget. As a
 * Function1 it can be passed wherever a Kotlin lambda over QuerySnapshot is expected.
 */
package app.widget.loader

import com.bumptech.glide.Glide
import com.google.firebase.firestore.QuerySnapshot
import android.appwidget.AppWidgetManager
import android.content.Context
import mobi.cylerix.photoweather.features.widget.WeatherShotWidgetProvider

class WidgetPhotoLoader(
    val context: Context,
    val appWidgetManager: AppWidgetManager,
    val appWidgetId: Int
) : Function1<QuerySnapshot, Unit> {

    override fun invoke(snapshot: QuerySnapshot) {
        val provider = WeatherShotWidgetProvider.Companion
        // Only the first document is used. An empty list leaves latest null, and nothing is
        // loaded.
        val latest = if (snapshot.documents.isNotEmpty()) snapshot.documents[0] else null

        // A missing or blank URL means no load starts and the widget is left unchanged.
        val imageUrl = latest?.getString("imageUrl")
        if (!imageUrl.isNullOrBlank()) {
            // submit() starts the load without a view target. latest!! cannot fail here because a
            // non-blank imageUrl implies a document was found.
            Glide.with(context).asBitmap().load(imageUrl)
                .listener(
                    WidgetImageTarget(
                        context,
                        appWidgetManager,
                        appWidgetId,
                        latest!!.id
                    )
                )
                .submit()
        }
    }
}
