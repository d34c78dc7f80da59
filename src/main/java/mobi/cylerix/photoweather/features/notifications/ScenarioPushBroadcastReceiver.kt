/*
 * Decides, when its broadcast arrives, whether to post a promotional scenario notification, and
 * builds it. onReceive checks a preference switch, skips if a push or an app open falls on today's
 * date or if the main activity is in the foreground, and otherwise calls showScenarioNotification,
 * swallowing any exception. showScenarioNotification picks a random message other than the last
 * one shown and stores its index. It attaches a tap intent to MainActivity and a dismiss
 * broadcast, each carrying a PushResponse, ensures the channel exists, and posts the notification.
 */
package mobi.cylerix.photoweather.features.notifications

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.edit

import java.util.Calendar

import kotlin.random.Random
import kotlin.random.nextInt

import mobi.cylerix.photoweather.application.MyApplication
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity
import mobi.cylerix.weathershotapp.R

import app.scenario.PushMessage
import notifications.scheduling.PushResponse
import org.apache.commons.lang3.StringUtils
import preferences.DefaultPreferences
import pub.devrel.easypermissions.EasyPermissions
import unnamed.BaseBroadcastReceiver
import unnamed.ErrorReporter
import utils.CalendarUtils

class ScenarioPushBroadcastReceiver : BaseBroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val sharedPreferences = context.getSharedPreferences(
            DefaultPreferences.getPreferencesName(context),
            Context.MODE_PRIVATE
        )

        // Defaults to true, so scenario notifications stay on until this preference is stored as
        // false.
        val areNotificationsEnabled = sharedPreferences.getBoolean(
            "key_notifications_general_scenario",
            true
        )
        if (!areNotificationsEnabled) {
            return
        }

        // A missing timestamp reads as 0, the epoch, which never falls on today's date, so a fresh
        // install passes the check below.
        val lastPushCal = Calendar.getInstance().apply {
            timeInMillis = sharedPreferences.getLong(KEY_LAST_PUSH_TIME, 0)
        }
        val lastAppOpenCal = Calendar.getInstance().apply {
            timeInMillis = sharedPreferences.getLong(KEY_LAST_APP_OPEN_TIME, 0)
        }
        val currentCal = Calendar.getInstance()

        // Both must differ from today: a push already recorded today, or an app open today, each
        // suppresses the notification on its own.
        if (!CalendarUtils.isSameDay(lastPushCal, currentCal) &&
            !CalendarUtils.isSameDay(lastAppOpenCal, currentCal)
        ) {

            // If the application context is not a MyApplication, the foreground check is skipped
            // and the notification can still be shown.
            val app = context.applicationContext as? MyApplication
            if (app != null) {
                val mainActivityHelper = app.mainActivityHelper
                if (mainActivityHelper.isInForeground) {
                    return
                }
            }

            // Any exception from picking, building or posting is dropped here, so a failure leaves
            // no notification and no report.
            try {
                showScenarioNotification(context)
            } catch (e: Exception) {
                // Do nothing
            }
        }
    }

    companion object {
        /**
         * Stored in the same shared preferences file as the notification switch; -1 stands for
         * none stored.
         */
        private const val KEY_LAST_SCENARIO_INDEX = "lastUsedScenarioIndex"
        private const val KEY_LAST_PUSH_TIME = "lastBatchPushTime"
        private const val KEY_LAST_APP_OPEN_TIME = "lastAppOpenTime"

        /**
         * Exposed as a static field for Java callers. Each entry's third value, "Scenario",
         * becomes the title recorded in the PushResponse, not the visible title.
         */
        @JvmField
        val scenarios = listOf(
            PushMessage(
                "Daily Dose of Wonder\ud83c\udf08\u2728",
                "Explore breathtaking weather" +
                    " moments from around the world, right in your Weathershot feed.\ud83c\udf0d\u2600\ufe0f",
                "Scenario"
            ),
            PushMessage(
                "Beauty Binds Us\ud83c\udf38\ud83c\udf25",
                "See the world through Weathershot." +
                    " Marvelous weather, everyday." +
                    " Feeling today\u2019s vibe? Share it on Weathershot!\ud83d\udcf8\ud83c\udf24",
                "Scenario"
            ),
            PushMessage(
                "Weather Together\ud83e\udd1d\ud83c\udf26",
                "Snap your weather story, share it with" +
                    " Weathershot, and join a global celebration of skies," +
                    " seasons, and stories.\ud83d\udcf8\ud83c\udf26",
                "Scenario"
            )
        )

        @JvmStatic
        fun showScenarioNotification(context: Context) {
            // From Android 13 posting needs the runtime POST_NOTIFICATIONS permission; without it
            // the method returns before the stored index changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                !EasyPermissions.hasPermissions(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                )
            ) {
                return
            }

            val sharedPreferences = context.getSharedPreferences(
                DefaultPreferences.getPreferencesName(context),
                Context.MODE_PRIVATE
            )
            // Returns -1 when nothing is stored, so the filter below removes nothing and all three
            // scenarios are candidates.
            val lastUsedScenarioIndex = sharedPreferences.getInt(KEY_LAST_SCENARIO_INDEX, -1)

            // Excluding the last index prevents the same message twice in a row: with last index 1
            // the candidates are [0, 2]. With a single scenario that was already used the list
            // would be empty and random() would throw.
            val availableIndices = scenarios.indices.filter {
                it != lastUsedScenarioIndex
            }

            val randomIndex = availableIndices.random(Random.Default)

            // Saved before the notification is built, so this index counts as used even if a later
            // step fails.
            sharedPreferences.edit {
                putInt(KEY_LAST_SCENARIO_INDEX, randomIndex)
            }

            val scenario = scenarios[randomIndex]
            val notificationDesc = scenario.message
            val receivedTime = System.currentTimeMillis()

            // Opened when the notification is tapped; the PushResponse records the activated
            // response with the time the notification was made.
            val pushResponseIntent = Intent(context, MainActivity::class.java).apply {
                action = Intent.ACTION_VIEW
                // The response records scenario.type as its title, while the notification
                // itself shows scenario.title.
                putExtra(
                    PushResponse.PUSH_RESPONSE_EXTRA,
                    PushResponse(
                        title = scenario.type,
                        message = notificationDesc,
                        responseType = PushResponse.RESPONSE_TYPE_ACTIVATED,
                        timestamp = receivedTime,
                        deeplinkType = null,
                        deeplinkObjectId = null
                    )
                )
            }

            // PendingIntents are matched by intent and request code, not extras; with request code
            // 0 and FLAG_UPDATE_CURRENT each call reuses one PendingIntent and replaces its
            // extras. From Android 12 a mutability flag is required, hence FLAG_IMMUTABLE.
            val pushResponsePendingIntent = PendingIntent.getActivity(
                context,
                0,
                pushResponseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Sent when the user dismisses the notification; it uses the same message and
            // timestamp as the tap intent, so either record refers to the same notification.
            val pushCancelIntent = Intent(context, NotificationCancelBroadcastReceiver::class.java)
                .apply {
                    action = "mobi.cylerix.photoweather.NOTIFICATION_CANCEL"
                    putExtra(
                        PushResponse.PUSH_RESPONSE_EXTRA,
                        PushResponse(
                            title = scenario.type,
                            message = scenario.message,
                            responseType = PushResponse.RESPONSE_TYPE_DISMISSED,
                            timestamp = receivedTime,
                            deeplinkType = null,
                            deeplinkObjectId = null
                        )
                    )
                }

            val pushCancelPendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                pushCancelIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Used both as the builder's channel and as the tag passed to notify.
            val channelId = context.getString(R.string.default_push_channel_id)
            val pushBuilder = NotificationCompat.Builder(context, channelId).apply {
                // Priority and defaults govern sound and urgency only before Android 8.0; from
                // then on the channel's importance does.
                setDefaults(Notification.DEFAULT_ALL)
                setContentTitle(scenario.title)
                setContentText(notificationDesc)
                setStyle(NotificationCompat.BigTextStyle().bigText(notificationDesc))
                setSmallIcon(R.drawable.ic_sun_happy)
                setColor(context.getColor(R.color.yellow_700))
                setVisibility(Notification.VISIBILITY_PRIVATE)
                setPriority(Notification.PRIORITY_HIGH)
                setTicker(notificationDesc)
                setWhen(System.currentTimeMillis())
                setOngoing(false)
                setContentIntent(pushResponsePendingIntent)
                setDeleteIntent(pushCancelPendingIntent)
                setAutoCancel(true)
            }

            val pushNotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Notification channels exist only from Android 8.0; on older versions the builder
            // settings apply directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val defaultNotificationChannelId =
                    context.getString(R.string.default_notification_channel_id)
                // Removes two other channels if present, so only the push channel below remains
                // for these notifications.
                if (pushNotificationManager.getNotificationChannel(defaultNotificationChannelId) !=
                    null
                ) {
                    pushNotificationManager.deleteNotificationChannel(defaultNotificationChannelId)
                }

                val oldNotificationChannelId = "weathershotNewScenarioNotification"
                if (pushNotificationManager.getNotificationChannel(oldNotificationChannelId) !=
                    null
                ) {
                    pushNotificationManager.deleteNotificationChannel(oldNotificationChannelId)
                }

                // Created only when missing; an app cannot raise an existing channel's importance,
                // so changing the name or importance here does not alter a channel that already
                // exists. The resulting name is "Weathershot notification channel".
                if (pushNotificationManager.getNotificationChannel(channelId) == null) {
                    val name = StringUtils.capitalize("weathershot") + " notification channel"
                    val importance = NotificationManager.IMPORTANCE_HIGH
                    val channel = NotificationChannel(channelId, name, importance)
                    pushNotificationManager.createNotificationChannel(channel)
                }
            }

            // A random id, rather than a fixed one, keeps a new notification from replacing one
            // still on screen unless the ids collide. If the draw throws, the message is logged
            // and nothing is posted.
            val notificationId = try {
                Random.Default.nextInt(0..Int.MAX_VALUE)
            } catch (e: IllegalArgumentException) {
                ErrorReporter.log(e.message)
                return
            }
            // The notification is identified by the tag and id together; the tag is the same
            // channel id for every scenario notification.
            pushNotificationManager.notify(
                channelId,
                notificationId,
                pushBuilder.build()
            )
        }
    }
}
