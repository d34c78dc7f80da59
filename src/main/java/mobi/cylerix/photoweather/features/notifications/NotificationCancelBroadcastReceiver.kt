/*
 * Handles a broadcast that carries a PushResponse and records it as a push_response analytics
 * event. The event holds the title and message, each cut to at most 100 characters, plus the
 * response type and timestamp. Before sending, it clears the whole notification_prefs store. It
 * fetches the analytics object from the application's container itself, and does nothing when the
 * context, the intent or the extra is missing.
 */
package mobi.cylerix.photoweather.features.notifications

import analytics.api.AnalyticsRegistry
import analytics.api.Marker
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.di.AppComponent
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.internal.GeneratedComponentManager
import javax.inject.Inject
import notifications.scheduling.PushResponse

@AndroidEntryPoint
class NotificationCancelBroadcastReceiver : BroadcastReceiver() {

    companion object

    @Inject
    lateinit var analyticsCenter: Marker

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null && intent != null) {
            // The application must implement GeneratedComponentManager, as MyApplication does, and
            // its component must be an AppComponent. Otherwise these casts throw
            // ClassCastException.
            val component = (context.applicationContext as GeneratedComponentManager<*>).generatedComponent() as AppComponent
            analyticsCenter = component.analyticsProvider.get() as Marker
            val pushResponse: PushResponse? = intent.getParcelableExtra("PushResponseExtra")
            pushResponse?.let {
                // For example, a 130-character title keeps only its first 100 characters, while a
                // title of 100 characters or fewer passes unchanged.
                val maxLength = 100
                val notificationName: String =
                    it.title.let { text ->
                        if (text.length > maxLength)
                            text.take(maxLength)
                        else
                            text
                    }
                val notificationMessage: String =
                    it.message.let { text ->
                        if (text.length > maxLength)
                            text.take(maxLength)
                        else
                            text
                    }

                // This bundle is sent to the analytics registered as "firebase" under the event
                // name push_response. If the registry has no such entry, the ?. call sends
                // nothing.
                val bundle = Bundle().apply {
                    putString("content_name", notificationName)
                    putString("content_description", notificationMessage)
                    putString("type", it.responseType)
                    putLong("timestamp", it.timestamp)
                }

                // Removes every key in notification_prefs, not only this push's, and apply writes
                // the change asynchronously.
                context.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .clear()
                    .apply()

                (analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")?.accept(bundle, "push_response")

            }
        }
    }

}
