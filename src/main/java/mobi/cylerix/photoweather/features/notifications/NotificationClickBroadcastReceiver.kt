/*
 * Handles a tap on a notification by reading the PushResponse attached to the broadcast. In the
 * foreground, the tap becomes a NotificationClickEvent posted to the default EventBus. Otherwise,
 * or when no PushResponse can be read, a scenario is tracked and MainActivity is started in a new
 * task, carrying the PushResponse when there is one.
 */
package mobi.cylerix.photoweather.features.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import mobi.cylerix.photoweather.application.MyApplication
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity

import org.greenrobot.eventbus.EventBus
import core.ScenarioTracker

import events.NotificationClickEvent

import notifications.scheduling.PushResponse

class NotificationClickBroadcastReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Key for the PushResponse both in the incoming broadcast and in the intent passed on to
         * MainActivity.
         */
        const val EXTRA_PUSH_RESPONSE = "PushResponseExtra"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null && intent != null) {
            var extra: PushResponse? = null
            try {
                extra = intent.getParcelableExtra(EXTRA_PUSH_RESPONSE)
            } catch (e: Exception) {
                // An unreadable extra is treated as absent
            }
            if (extra != null) {
                val application = context.applicationContext as MyApplication
                // With a readable extra, a foreground tap ends here and never reaches
                // MainActivity; if either id is null the tap is dropped with no event.
                if (application.isInForeground()) {
                    val pushInstanceId = extra.pushInstanceId
                    val announcementId = extra.announcementId
                    if (pushInstanceId != null && announcementId != null) {
                        EventBus.getDefault().post(NotificationClickEvent(pushInstanceId, announcementId))
                    }
                    return
                }
            }
            ScenarioTracker(context).trackScenario("WeatherShotNotificationScenario")
            val mainIntent = Intent(context.applicationContext, MainActivity::class.java)
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (extra != null) {
                mainIntent.putExtra(EXTRA_PUSH_RESPONSE, extra)
            }
            context.applicationContext.startActivity(mainIntent)
        }
    }
}
