package app.widget.loader

import android.appwidget.AppWidgetManager
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import mobi.cylerix.photoweather.R

/**
 * What the home-screen widget does for one widget id: asks the social network for its newest
 * featured post, of the category that the widget's settings ("widget_prefs_" plus the id) chose
 * ("0": all), and hands it to WidgetPhotoLoader, or shows the fallback view.
 */
open class WidgetCompanion {

    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val category = context.getSharedPreferences("widget_prefs_$appWidgetId", Context.MODE_PRIVATE)
            .getString(context.getString(R.string.pref_key_widget_category), "0")
        val featured = FirebaseFirestore.getInstance(FirebaseApp.getInstance("social")).collection("posts")
            .whereEqualTo("featured", true)
        (if (category == null || category == "0") featured else featured.whereArrayContains("categories.selectedFor", category))
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(1)
            .get()
            .addOnSuccessListener { WidgetPhotoLoader(context, appWidgetManager, appWidgetId).invoke(it) }
            .addOnFailureListener { showFallbackView(context, appWidgetManager, appWidgetId) }
    }

    /** The widget without a photo: its own view only. */
    fun showFallbackView(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val remoteViews = RemoteViews(context.packageName, R.layout.mobi2)
        remoteViews.setViewVisibility(R.id.featured, View.GONE)
        remoteViews.setViewVisibility(R.id.right_layout, View.VISIBLE)
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
    }
}
