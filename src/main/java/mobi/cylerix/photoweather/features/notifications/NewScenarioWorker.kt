/*
 * Background job that, when general notifications are enabled, posts a random promotional
 * notification unless a batch push or an app open was recorded today or the main activity is
 * running, then reschedules itself for 5 PM on the next day. doWork reads the saved timestamps
 * from default shared preferences and calls showNotification. That method attaches PushResponse
 * extras so a tap opens MainActivity and a dismissal reaches a cancel broadcast receiver. Each run
 * cancels work tagged NewScenarioNotification before enqueuing the next request, so repeated runs
 * do not pile up requests with that tag.
 */
package mobi.cylerix.photoweather.features.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import android.content.pm.PackageManager
import java.util.Calendar
import java.util.concurrent.TimeUnit
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.application.MyApplication
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity
import notifications.scheduling.PushResponse
import app.scenario.PushMessage
import utils.CalendarUtils

class NewScenarioWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        /**
         * showNotification picks one entry uniformly at random on each call, and the type
         * "Scenario" ends up in both PushResponse extras.
         */
        val scenarios = listOf(
            PushMessage(
                title = "Daily Dose of Wonder🌈✨",
                message = "Explore breathtaking weather moments from around the world, right in your Weathershot feed.🌍☀️",
                type = "Scenario"
            ),
            PushMessage(
                title = "Beauty Binds Us🌸🌥",
                message = "See the world through Weathershot. Marvelous weather, everyday. Feeling today’s vibe? Share it on Weathershot!📸🌤",
                type = "Scenario"
            ),
            PushMessage(
                title = "Weather Together🤝🌦",
                message = "Snap your weather story, share it with Weathershot, and join a global celebration of skies, seasons, and stories.📸🌦",
                type = "Scenario"
            )
        )
    }

    fun showNotification() {
        val scenario = scenarios[scenarios.indices.random()]

        // Notification permission for api 33+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Without POST_NOTIFICATIONS on Android 13+, the method returns before building
            // anything, and doWork still reschedules.
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
        }

        // EntryIntent
        val timeNow = System.currentTimeMillis()
        val intent = Intent(applicationContext, MainActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        // Both extras share the same scenario and timestamp and differ only in "click" versus
        // "dismiss".
        intent.putExtra(
            "PushResponseExtra",
            PushResponse(scenario.type, scenario.message, "click", timeNow, null, null)
        )
        // Request code 0 with FLAG_UPDATE_CURRENT makes a later notification overwrite the extras
        // of the existing matching pending intent rather than creating another one.
        val entryIntent = PendingIntent.getActivity(
            applicationContext,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Exit intent
        val cancelIntent = Intent(applicationContext, NotificationCancelBroadcastReceiver::class.java)
        cancelIntent.action = "mobi.cylerix.photoweather.NOTIFICATION_CANCEL"
        cancelIntent.putExtra(
            "PushResponseExtra",
            PushResponse(scenario.type, scenario.message, "dismiss", timeNow, null, null)
        )
        // Fires when the notification is swiped away and delivers the "dismiss" PushResponse to
        // NotificationCancelBroadcastReceiver.
        val exitIntent = PendingIntent.getBroadcast(
            applicationContext,
            0,
            cancelIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Init notification
        val id: String = applicationContext.getString(R.string.general_notification_channel)
        // On API 26+, the channel's importance set below governs alerting, while setPriority and
        // DEFAULT_ALL take effect on older versions.
        val builder = NotificationCompat.Builder(applicationContext, id)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setContentTitle(scenario.title) // title
            .setStyle(NotificationCompat.BigTextStyle().bigText(scenario.message)) // message
            .setContentText(scenario.message) // short message
            .setSmallIcon(R.drawable.ic_notification) // small icon
            .setColor(ContextCompat.getColor(applicationContext, R.color.red_full)) // small icon color
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE) // visibility
            .setPriority(NotificationCompat.PRIORITY_HIGH) // priority
            .setTicker(scenario.message)
            .setWhen(System.currentTimeMillis())
            .setOngoing(false)
            .setContentIntent(entryIntent)
            .setDeleteIntent(exitIntent)
            .setAutoCancel(true)

        // Init notification displayer
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // old notification channel deleting
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Older channel ids are removed on every run, so only the current general channel
            // remains.
            val oldChannelId: String = applicationContext.getString(R.string.top_bar_channel_id)
            if (notificationManager.getNotificationChannel(oldChannelId) != null) {
                notificationManager.deleteNotificationChannel(oldChannelId)
            }
            // deleting old notification channels
            if (notificationManager.getNotificationChannel("NewScenarioNotification") != null) {
                notificationManager.deleteNotificationChannel("NewScenarioNotification")
            }
            // notification channel creating, if missing
            if (notificationManager.getNotificationChannel(id) == null) {
                // A channel is created only when missing, so an existing channel keeps any
                // importance the user changed.
                val notificationChannel = NotificationChannel(
                    id,
                    "Weathershot notification channel",
                    NotificationManager.IMPORTANCE_HIGH
                )
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }
        // Tag is the channel id and id is 0, so a new notification replaces the previous one
        // instead of stacking.
        notificationManager.notify(id, 0, builder.build())
    }

    override fun doWork(): Result {
        val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // The default of true keeps notifications on until the user turns them off. When off,
        // nothing is shown and no next run is scheduled, so the chain stops.
        val generalEnabledFromSettings = preferences.getBoolean("key_notifications_general", true)
        if (generalEnabledFromSettings) {
            // A stored 0 becomes the epoch, which is never today, so a missing timestamp does not
            // block the notification.
            val savedLastBatchPushTime = preferences.getLong("lastBatchPushTime", 0)
            val lastBatchPushTime = Calendar.getInstance()
            lastBatchPushTime.timeInMillis = savedLastBatchPushTime

            val savedLastAppOpenTime = preferences.getLong("lastAppOpenTime", 0)
            val lastAppOpenTime = Calendar.getInstance()
            lastAppOpenTime.timeInMillis = savedLastAppOpenTime

            val currentTime = Calendar.getInstance()
            if (!CalendarUtils.isSameDay(lastBatchPushTime, currentTime) &&
                !CalendarUtils.isSameDay(lastAppOpenTime, currentTime)
            ) {
                // If the context is not MyApplication or the helper is null, the activity counts
                // as not running.
                val mainActivityHelper = (applicationContext as? MyApplication)?.mainActivityHelper
                if (!(mainActivityHelper?.isMainActivityRunning ?: false)) {
                    try {
                        // Any exception from building or posting is swallowed, so rescheduling
                        // below still happens.
                        showNotification()
                    } catch (ignored: Exception) {
                    }
                }
            }

            // schedule next new scenario notification
            val instance = WorkManager.getInstance(applicationContext)
            val notificationTime = Calendar.getInstance()
            // Example: a run at 9:30 on Monday targets Tuesday 17:00:00.000, a delay of 31.5
            // hours. A run at 17:05 targets the next day's 17:00, about 23h55m later. The target
            // is always the next calendar day, never later the same day.
            notificationTime[Calendar.HOUR_OF_DAY] = 17 // schedule next notification @5PM
            notificationTime[Calendar.MINUTE] = 0
            notificationTime[Calendar.SECOND] = 0
            notificationTime[Calendar.MILLISECOND] = 0
            notificationTime.add(Calendar.DAY_OF_YEAR, 1) // next day
            val nextNewScenarioNotificationTimestamp = notificationTime.timeInMillis
            // cancel previously scheduled notification work
            instance.cancelAllWorkByTag("NewScenarioNotification")
            // schedule notification work
            val notification = OneTimeWorkRequest.Builder(NewScenarioWorker::class.java)
                .keepResultsForAtLeast(10, TimeUnit.MINUTES)
                .addTag("NewScenarioNotification")
                .setInitialDelay(nextNewScenarioNotificationTimestamp - currentTime.timeInMillis, TimeUnit.MILLISECONDS)
                .build()
            // The previous request was cancelled just above, so this enqueue leaves a single
            // pending NewScenarioNotification request from this chain.
            instance.enqueue(notification)
        }
        // Success is returned on every path, including when notifications are disabled.
        return Result.success()
    }
}
