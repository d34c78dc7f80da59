/*
 * Turns a worker's template message into one posted system notification. Nothing is posted when
 * the message is absent, when its dispatch flag is off, or on Android 13 and later without the
 * notification permission. Tapping opens MainActivity and dismissing sends a broadcast; each
 * carries a PushResponse built from the message's type and text, a shared timestamp and a click or
 * dismiss response type. Every post uses the same tag and id, so a new one replaces the
 * notification still showing.
 */
package notifications.scheduling

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.notifications.BaseNotificationWorker
import mobi.cylerix.photoweather.features.notifications.NotificationCancelBroadcastReceiver
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager

class PushNotificationPoster(val worker: BaseNotificationWorker) {

    suspend fun post() {
        val message = worker.createTemplateNotification() ?: return
        if (!message.dispatch) {
            return
        }
        val context = worker.appContext
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        val now = System.currentTimeMillis()

        val intent = Intent(worker.applicationContext, MainActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        val pendingIntent =
            PushResponse(message.type, message.message, PushResponse.RESPONSE_TYPE_ACTIVATED, now).let { response ->
                intent.putExtra(PushResponse.PUSH_RESPONSE_EXTRA, response)
            }.let {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
                // swaps in the new extras; a mutability flag such as FLAG_IMMUTABLE is required
                // when targeting Android 12 or later.
                PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            }

        val cancelIntent =
            Intent(worker.applicationContext, NotificationCancelBroadcastReceiver::class.java).also { intent ->
                intent.action = "mobi.cylerix.photoweather.NOTIFICATION_CANCEL"
                PushResponse(message.type, message.message, PushResponse.RESPONSE_TYPE_DISMISSED, now).let { response ->
                    intent.putExtra(PushResponse.PUSH_RESPONSE_EXTRA, response)
                }
            }.let {
                // Same flags, so the dismiss broadcast also carries the latest response.
                PendingIntent.getBroadcast(
                    context,
                    0,
                    it,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            }


        val messageIcon = message.icon
        // A named icon is looked up among the app's drawables; an empty name uses the default
        // notification icon.
        val resIcon =
            if (messageIcon.isNotEmpty()) context.resources.getIdentifier(
                messageIcon,
                "drawable",
                context.packageName
            ) else R.drawable.notification_icon
        // This one string serves as channel id, channel name and notification tag.
        val groupKey = context.getString(R.string.push_notification_group_key)
        val builder = NotificationCompat.Builder(context, groupKey).apply {
            setDefaults(NotificationCompat.DEFAULT_ALL)
            setContentTitle(message.title)
            val style = NotificationCompat.BigTextStyle()
            message.message.also { style.bigText(it) }
            setStyle(style)
            setContentText(message.message)
            setSmallIcon(resIcon)
            // The lock screen shows the notification but hides its content.
            setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            // Priority counts only before Android 8; from then on the channel's high importance
            // decides.
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setTicker(message.message)
            setWhen(System.currentTimeMillis())
            setOngoing(false)
            setContentIntent(pendingIntent)
            setDeleteIntent(cancelIntent)
            setAutoCancel(true)
        }

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        worker.apply {
            val notificationName = getNotificationName()
            // Channels exist only from Android 8 on, so older versions skip this block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val oldGroupKey = context.getString(R.string.old_push_notification_group_key)
                // Stale channels, the old group key and one named after this worker's notification
                // name, are deleted whenever present.
                if (manager.getNotificationChannel(oldGroupKey) != null) {
                    manager.deleteNotificationChannel(oldGroupKey)
                }
                if (manager.getNotificationChannel(notificationName) != null) {
                    manager.deleteNotificationChannel(notificationName)
                }
                // Created once; later posts find it and skip creation.
                if (manager.getNotificationChannel(groupKey) == null) {
                    manager.createNotificationChannel(
                        NotificationChannel(groupKey, groupKey, NotificationManager.IMPORTANCE_HIGH)
                    )
                }
            }
            // Tag groupKey with id 0 is the same for every worker, so this post replaces any
            // earlier one from this poster.
            manager.notify(groupKey, 0, builder.build())
        }
    }
}
