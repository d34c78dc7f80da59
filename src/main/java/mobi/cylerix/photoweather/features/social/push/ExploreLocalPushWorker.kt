/*
 * Posts one local notification that invites the user to look at new photos near a place.
 * WorkManager runs doWork, which returns retry while the application reports itself suspended.
 * Otherwise it reads "place" and "userName" from the input data, picks a text with randomMessage
 * and makes sure the social channel exists on API 26+. It then posts the notification that
 * buildNotification makes. buildNotification reads "objectId" from the same inputData, so it only
 * works inside a running worker.
 */
package mobi.cylerix.photoweather.features.social.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import mobi.cylerix.photoweather.application.MyApplication
import mobi.cylerix.photoweather.features.notifications.NotificationClickBroadcastReceiver
import mobi.cylerix.weathershotapp.R
import notifications.scheduling.PushResponse
import java.util.Random

class ExploreLocalPushWorker(val context: Context, workerParams: WorkerParameters): Worker(context, workerParams) {
    companion object

    /**
     * With a null or blank userName there are eight texts to pick from, each with a 1/8 chance.
     * With a name there are ten, each with a 1/10 chance. place is put into four of the eight
     * fixed texts, and this method does not check it.
     */
    fun randomMessage(userName: String?, place: String): String {
        val messages = mutableListOf(
                "WOW! Something new in your area! Check it out!",
                "Your neighbours added new photos, take a look at this!",
                "Check the weather in your area! New local photos are waiting for you!",
                "AWESOME photos in your area are waiting for you, check it out!",
                "New photos in $place! Did you see that? No? Let's go!",
                "Knock knock! Something new in $place! Check it out!",
                "New weather update in $place! Check the photos of your neighbors!",
                "What's up in $place? We know it! Look at the new photos!"
        )

        // if we have username preloaded add extra 2 options to messages array
        // 2 / 10 times you will get message with personalized name
        if (!userName.isNullOrBlank()) {
            messages.add("$userName posted a shot from $place, near you!")
            messages.add("$userName posted a Weathershot from your area!")
        }

        // The list always has at least eight entries, so first() cannot throw. Shuffling a copy
        // and taking its head picks one entry uniformly.
        return messages.shuffled().first()
    }

    override fun doWork(): Result {
        // A null application context skips the suspension check and the work goes on.
        val app = context.applicationContext as MyApplication?
        if (app?.isSuspended() == true) {
            // Retry, not failure, so that WorkManager runs the work again later instead of
            // dropping the notification.
            return Result.retry()
        }

        val place = inputData.getString("place")
        val userName = inputData.getString("userName")

        try {
            // A missing or blank place fails for good, since running again with the same input
            // would fail the same way.
            if (place.isNullOrBlank()) {
                return Result.failure()
            }

            val message = randomMessage(userName, place)

            var channelId = context.getString(R.string.social_push_channel_id)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // delete old channel
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                // delete old push notification channel
                context.getString(R.string.social_notification_channel_id).run {
                    // The old channel is deleted only when it exists, so repeated runs do nothing
                    // here.
                    if (notificationManager.getNotificationChannel(this) != null) {
                        notificationManager.deleteNotificationChannel(this)
                    }
                }

                // The channel is created only when it is absent, so its importance is set once.
                // Settings the user changes later are kept.
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    notificationManager.createNotificationChannel(NotificationChannel(channelId, "Weathershot social notifications", NotificationManager.IMPORTANCE_HIGH))
                }
            }

            // nextInt(Int.MAX_VALUE) gives 0 to MAX-1, so the id is 1 to Int.MAX_VALUE, with no
            // overflow. A new id almost always adds a separate notification rather than replacing
            // an earlier one.
            notificationManager.notify(channelId, Random().nextInt(Int.MAX_VALUE) + 1, buildNotification(message, channelId))

            return Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception ends the work as failure, so there is no retry.
            return Result.failure()
        }
    }

    /**
     * The click goes to NotificationClickBroadcastReceiver with a PushResponse.
     * deeplinkType/deeplinkObjectId are set only when "objectId" was given.
     */
    fun buildNotification(message: String, channelId: String): Notification {
        var title = context.getString(R.string.weathershot_explore)
        var currentTimestamp = System.currentTimeMillis()
        // Optional: when it is missing, the PushResponse gets no deeplink.
        var postId = inputData.getString("objectId")

        val notificationClickIntent = Intent(applicationContext, NotificationClickBroadcastReceiver::class.java)
        notificationClickIntent.apply {
            action = "mobi.cylerix.photoweather.NOTIFICATION_CLICK"
            // The response carries a fixed source label, the message, the "click" event and the
            // build time in milliseconds.
            putExtra("PushResponseExtra", PushResponse("Social - Explore local reminder", message, "click", currentTimestamp).apply {
                postId?.let {
                    this.deeplinkType = "post"
                    this.deeplinkObjectId = postId
                }
            })
        }

        // A random request code gives each notification from here its own PendingIntent, so its
        // extras are kept with it.
        var notificationClickPendingIntent = PendingIntent.getBroadcast(applicationContext,
                Random().nextInt(Int.MAX_VALUE), notificationClickIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // DEFAULT_ALL turns on sound, vibration and lights. PRIORITY_HIGH matters below
        // API 26; from there on, the channel importance governs.
        var notificationBuilder = NotificationCompat.Builder(applicationContext, channelId)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_explore_24px)
                .setColor(ContextCompat.getColor(applicationContext, R.color.yellow_700))
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setGroup("mobi.cylerix.weathershotapp.NOTIFICATION_SOCIAL")
                .setOngoing(false)
                .setContentIntent(notificationClickPendingIntent)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(message)

        return notificationBuilder.build()
    }
}
