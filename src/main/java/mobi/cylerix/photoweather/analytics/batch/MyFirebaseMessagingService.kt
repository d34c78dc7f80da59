/*
 * Receives Firebase Cloud Messaging pushes and turns them into system notifications, or drops
 * them. onMessageReceived sends each message down one of three paths: payloads holding a
 * "com.batch" key, Apptentive pushes, and all others. The first and last paths obey the
 * "key_notifications_social" preference, which defaults to true. Social pushes either go straight
 * through buildSocialNotification, or go to listeners (a Glide ImageLoadListener or a Firestore
 * NotificationImageListener) that get this service, the notification id and the text.
 * showNotification posts an item and then a group summary, whose text counts events kept in
 * "notification_prefs". onNewToken passes a new token to the tracking SDKs and to the signed-in
 * user's Firestore document.
 */
package mobi.cylerix.photoweather.analytics.batch

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import apptentive.com.android.feedback.Apptentive

import channels.NotificationChannelFactory

import com.appsflyer.AppsFlyerLib
import com.batch.android.Batch
import com.bumptech.glide.Glide
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage

import app.data.Analytics as SocialFirestore
import com.google.firebase.firestore.Source

import java.util.HashMap
import java.util.Random

import javax.inject.Inject

import app.messaging.ImageLoadListener
import app.messaging.MessagingServiceBase
import app.messaging.NotificationImageListener

import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.application.MyApplication
import mobi.cylerix.photoweather.features.notifications.NotificationCancelBroadcastReceiver
import mobi.cylerix.photoweather.features.social.model.BadgeData
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import notifications.scheduling.PushResponse

import app.premium.BadgesManager
import app.premium.BadgesUpdatedEvent
import app.premium.SocialBadgeController

import tracking.Analytics

import android.content.pm.PackageManager

class MyFirebaseMessagingService : MessagingServiceBase() {

    /**
     * Used to post every notification and manage channels, and to count active notifications in
     * buildGroupedSummaryNotification; lateinit, so reading it before injection fills it throws.
     */
    @Inject
    lateinit var notificationManager: NotificationManager

    /**
     * Gives currentUser, which hides pushes from hidden users and decides whether onNewToken
     * writes a token; a null currentUser skips both.
     */
    @Inject
    lateinit var socialStore: SocialBadgeController

    /**
     * Looked up with a badge push's objectId to find the image for that badge when in-app badge
     * events are off.
     */
    @Inject
    lateinit var badgeRepository: BadgesManager

    /**
     * Builds, but does not post, one item notification. Its tap and dismiss intents each carry a
     * PushResponse with the same title, text, type, objectId and one shared timestamp; only the
     * action differs ("click" or "dismiss"). A null title or message leaves that field unset on
     * the notification and becomes "" in the PushResponse.
     */
    fun buildSocialNotification(
        id: Int, title: String?, message: String?, analyticsTitle: String?,
        channelId: String, data: Map<String, Any?>?
    ): NotificationCompat.Builder {
        val now = System.currentTimeMillis()
        // Values are cast to String?, so a non-string value under "type" or "objectId" throws
        // ClassCastException.
        val type = if (data != null) data["type"] as String? else null
        val objectId = if (data != null) data["objectId"] as String? else null
        val intent = Intent(applicationContext, MainActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        val response = PushResponse(analyticsTitle ?: "", message ?: "", "click", now, type, objectId)
        intent.putExtra("NotificationId", id)
        intent.putExtra("PushResponseExtra", response)
        // Android treats PendingIntents with the same request code and an equal Intent as one,
        // ignoring extras; using id as the request code keeps each item's extras apart, and
        // FLAG_UPDATE_CURRENT swaps in the new extras when an id repeats.
        val contentIntent = PendingIntent.getActivity(
            applicationContext, id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val cancelIntent = Intent(applicationContext, NotificationCancelBroadcastReceiver::class.java)
        cancelIntent.action = "mobi.cylerix.photoweather.NOTIFICATION_CANCEL"
        val dismissResponse = PushResponse(analyticsTitle ?: "", message ?: "", "dismiss", now, type, objectId)
        cancelIntent.putExtra("PushResponseExtra", dismissResponse)
        // Same request-code rule as the tap intent, applied to the broadcast that reports a
        // dismissal.
        val deleteIntent = PendingIntent.getBroadcast(
            applicationContext, id, cancelIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(applicationContext, channelId)
        builder.setDefaults(Notification.DEFAULT_ALL)
        builder.setSmallIcon(R.drawable.ic_push_icon)
        builder.setColor(ContextCompat.getColor(applicationContext, R.color.material_orange))
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        builder.setPriority(NotificationCompat.PRIORITY_MAX)
        builder.setWhen(System.currentTimeMillis())
        // Uses the same group key as the summary, so the system bundles these items under it.
        builder.setGroup("mobi.cylerix.weathershotapp.NOTIFICATION_SOCIAL")
        builder.setOngoing(false)
        builder.setContentIntent(contentIntent)
        builder.setDeleteIntent(deleteIntent)
        builder.setAutoCancel(true)
        if (title != null) builder.setContentTitle(title)
        if (message != null) {
            builder.setContentText(message)
            builder.setTicker(message)
        }
        return builder
    }

    /**
     * Builds the group summary that goes with the item just posted. The text comes from a counter
     * that grows by one on each call and is never reset here. Example: stored count 4 becomes 5
     * and is shown through the grouped-summary string; if only one notification is active, the
     * push's own message is shown instead.
     */
    fun buildGroupedSummaryNotification(
        title: String?, message: String?, analyticsTitle: String?,
        channelId: String, data: HashMap<String, Any?>?
    ): NotificationCompat.Builder {
        // Counts every active notification from this app, including the item posted just before,
        // an older summary and any other channel's notifications; fewer than 2 means the new item
        // is alone.
        val singleNotificationShown = notificationManager.getActiveNotifications().size < 2
        // A lone item keeps its analytics title; a group is tracked under the fixed tag "Social -
        // grouped events summary".
        val trackingTag = if (singleNotificationShown) analyticsTitle else "Social - grouped events" + " summary"
        val preferences = getSharedPreferences("notification_prefs", Context.MODE_PRIVATE)
        val countKey = "events"
        var countEvents = preferences.getInt(countKey, 0)
        // The pre-increment makes the stored value and the displayed value match; apply() writes
        // in the background.
        preferences.edit().putInt(countKey, ++countEvents).apply()
        var contentText: String? = getString(R.string.push_notification_social_grouped_summary_text, countEvents)
        if (singleNotificationShown) contentText = message
        val now = System.currentTimeMillis()
        var type = if (data != null) data["type"] as String? else null
        // The type and objectId stay only for a lone item or a badge push. Example: three active,
        // type "like" gives null type and objectId; type "badge" keeps both.
        val showData = data != null && (singleNotificationShown || type != null && type == "badge")
        if (!showData) type = null
        val objectId = if (showData) data?.get("objectId") as String? else null
        val intent = Intent(applicationContext, MainActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        val response = PushResponse(trackingTag ?: "", contentText ?: "", "click", now, type, objectId)
        intent.putExtra("PushResponseExtra", response)
        // Request code 0 is shared by every summary, so one PendingIntent is reused and
        // FLAG_UPDATE_CURRENT replaces its PushResponse with the latest push.
        val contentIntent = PendingIntent.getActivity(
            applicationContext, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val cancelIntent = Intent(applicationContext, NotificationCancelBroadcastReceiver::class.java)
        cancelIntent.action = "mobi.cylerix.photoweather.NOTIFICATION_CANCEL"
        val dismissResponse = PushResponse(trackingTag ?: "", contentText ?: "", "dismiss", now, type, objectId)
        cancelIntent.putExtra("PushResponseExtra", dismissResponse)
        val deleteIntent = PendingIntent.getBroadcast(
            applicationContext, 0, cancelIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // A null or empty title gives the bare message; otherwise the title and message are joined
        // with a space.
        val subTitle = if (title == null || title.isEmpty()) message else "$title $message"
        val builder = NotificationCompat.Builder(applicationContext, channelId)
        builder.setDefaults(Notification.DEFAULT_ALL)
        builder.setSmallIcon(R.drawable.ic_push_icon)
        builder.setColor(ContextCompat.getColor(applicationContext, R.color.material_orange))
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        builder.setPriority(NotificationCompat.PRIORITY_MAX)
        builder.setWhen(System.currentTimeMillis())
        builder.setGroup("mobi.cylerix.weathershotapp.NOTIFICATION_SOCIAL")
        // Marks this notification as the header the system shows for the group.
        builder.setGroupSummary(true)
        builder.setOngoing(false)
        builder.setContentIntent(contentIntent)
        builder.setDeleteIntent(deleteIntent)
        // The inbox lines hold only the newest push's line; earlier lines are not carried over
        // from older summaries.
        val inboxStyle = NotificationCompat.InboxStyle()
        inboxStyle.setSummaryText(contentText)
        if (subTitle != null) inboxStyle.addLine(subTitle)
        builder.setStyle(inboxStyle)
        builder.setAutoCancel(true)
        return builder
    }

    /**
     * Posts a social push with an item and a summary. With no "imageUrl" in data, both are built
     * and posted at once. Otherwise only a Glide image load starts, and the listener gets every
     * argument the builders would need.
     */
    fun showNotification(title: String?, message: String?, data: HashMap<String, Any?>?) {
        val channelId = getString(R.string.default_notification_channel_id)
        val analyticsTitle: String? = getAnalyticsTitle(title, data)
        val currentTimeMillis = System.currentTimeMillis()
        // Epoch milliseconds pass Int.MAX_VALUE (2147483647) about 24.8 days after the epoch, so
        // on a normally set clock the random branch runs: nextInt gives 0 to Int.MAX_VALUE−1, and
        // +1 makes the id 1 to Int.MAX_VALUE.
        val id = if (currentTimeMillis < Int.MAX_VALUE) currentTimeMillis.toInt() else Random()
            .nextInt(Int.MAX_VALUE) + 1
        // On Android O and later a notification needs its channel to exist before notify, so this
        // comes first.
        ensureNotificationChannel(channelId)

        val imageUrl = data?.get("imageUrl") as String?

        if (imageUrl.isNullOrEmpty()) {
            val itemBuilder =
                buildSocialNotification(id, title, message, analyticsTitle, channelId, data)
            // Tag plus id identify a notification; the tag is channelId.
            notificationManager.notify(channelId, id, itemBuilder.build())
            val summaryBuilder =
                buildGroupedSummaryNotification(title, message, analyticsTitle, channelId, data)
            // Posted after the item so the active count read by the summary builder includes that
            // item; the fixed id with the same tag replaces the previous summary rather than
            // adding one.
            notificationManager.notify(channelId, DEFAULT_NOTIFICATION_ID, summaryBuilder.build())
        } else {
            // Asynchronous; the Target from submit() is not kept, and posting is left to
            // ImageLoadListener.
            Glide.with(applicationContext).asBitmap().load(imageUrl).centerCrop()
                .listener(ImageLoadListener(this, id, title, message, analyticsTitle, channelId, data))
                .submit()
        }
    }

    /**
     * Does nothing below API 26. Each call removes the old default channel if it still exists and
     * creates the current one only when missing, so repeated calls change nothing after the first.
     */
    fun ensureNotificationChannel(channelId: String) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val oldChannelId = getString(R.string.default_notification_channel_id_old)
            if (notificationManager.getNotificationChannel(oldChannelId) != null) {
                notificationManager.deleteNotificationChannel(oldChannelId)
            }
            if (notificationManager.getNotificationChannel(channelId) == null) {
                val channel = NotificationChannelFactory.create(channelId)
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    /**
     * Routes one incoming message. Nothing shown here runs on a background thread, and both the
     * Firestore and Glide paths finish in callbacks after this method returns.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        val data: Map<String, String> = message.data

        // On Android 13 and later, lacking POST_NOTIFICATIONS drops the push without notice before
        // any preference or payload is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        // Batch pushes: title and body come from "title" and "msg", and the target comes from the
        // "com.batch" JSON or from plain keys.
        if (data.containsKey("com.batch")) {

            val socialNotificationsEnabled = preferences.getBoolean("key_notifications_social", true)
            if (socialNotificationsEnabled) {
                // Declared var so a deep link can replace it; title, body and analyticsTitle are
                // read before that happens.
                var notificationData: Map<String, Any?> = message.data
                val title = notificationData["title"] as String?
                val body = notificationData["msg"] as String?
                val analyticsTitle = getAnalyticsTitle(title, notificationData)
                val channelId = getString(R.string.default_notification_channel_id)
                ensureNotificationChannel(channelId)
                val currentTimeMillis = System.currentTimeMillis()
                val notificationId: Int =
                    if (currentTimeMillis < Int.MAX_VALUE) currentTimeMillis.toInt() else Random()
                        .nextInt(Int.MAX_VALUE) + 1

                var objectId: String? = null
                var type: String? = null

                // A JSON parse error or a bad value is caught and printed, leaving objectId and
                // type null and the original data in place.
                try {
                    val nativeExtra = notificationData["com.batch"] as String?
                    val nativeExtraObj = if (nativeExtra != null) JSONObject(nativeExtra) else JSONObject()
                    if (nativeExtra != null && nativeExtraObj.has("l")) {
                        val deepLink = nativeExtraObj.getString("l")
                        // Example: "abc/categoryExplore" gives objectId "abc" and type "category";
                        // "abc" or "abc/other" gives type "post". An empty link gives objectId "",
                        // which fails the later isNotEmpty check.
                        val deepLinkArray = deepLink.split("/")
                        objectId = deepLinkArray[0]
                        if (deepLinkArray.size > 1 && deepLinkArray[1] == "categoryExplore") {
                            type = "category"
                        } else {
                            type = "post"
                        }

                        // The deep link target replaces the original push data
                        val deepLinkData = HashMap<String, Any?>()
                        deepLinkData["objectId"] = objectId
                        deepLinkData["type"] = type
                        notificationData = deepLinkData
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Falls back to the raw data keys only when the deep link did not supply a value.
                if (objectId == null) {
                    objectId = if (notificationData.containsKey("objectId")) {
                        notificationData["objectId"] as String?
                    } else {
                        null
                    }
                }

                if (type == null) {
                    type = if (notificationData.containsKey("type")) {
                        notificationData["type"] as String?
                    } else {
                        null
                    }
                }

                // Needs a non-empty objectId and a type; otherwise a plain item is shown.
                if (objectId != null && objectId.isNotEmpty() && type != null) {
                    when (type) {
                        "post" -> {
                            // The Firestore read source is chosen per lookup id; on completion the
                            // listener gets the document, the original RemoteMessage and the final
                            // argument 0 (here) or 1 (profile).
                            val docRef = SocialFirestore.posts().document(objectId)
                            val lookupId = "post_$objectId"
                            val source = SocialFirestore.getSource(baseContext, lookupId)
                            docRef.get(source).addOnCompleteListener(
                                NotificationImageListener(
                                    this, channelId, notificationId,
                                    title, body, analyticsTitle, notificationData, message, 0
                                )
                            )
                        }

                        "profile" -> {
                            // Same flow as the post case, but reads the users collection and
                            // passes 1.
                            val docRef = SocialFirestore.users().document(objectId)
                            val lookupId = "user_$objectId"
                            val source = SocialFirestore.getSource(baseContext, lookupId)
                            docRef.get(source).addOnCompleteListener(
                                NotificationImageListener(
                                    this, channelId, notificationId,
                                    title, body, analyticsTitle, notificationData, message, 1
                                )
                            )
                        }

                        else -> {
                            // Types with no document to fetch, "category" among them, get a plain
                            // item.
                            val notification = buildSocialNotification(
                                notificationId,
                                title,
                                body,
                                analyticsTitle,
                                channelId,
                                notificationData
                            )
                            notificationManager.notify(channelId, notificationId, notification.build())
                            // Reports the display to Batch only after notify; the listener paths
                            // get the message for their own use.
                            Batch.Push.onNotificationDisplayed(applicationContext, message)
                        }
                    }
                } else {
                    // No usable target, so the notification uses the title and body only.
                    val notification = buildSocialNotification(
                        notificationId,
                        title,
                        body,
                        analyticsTitle,
                        channelId,
                        notificationData
                    )
                    notificationManager.notify(channelId, notificationId, notification.build())
                    Batch.Push.onNotificationDisplayed(applicationContext, message)
                }
            }
        } else if (Apptentive.isApptentivePushNotification(data)) {
            // Apptentive builds the tap intent asynchronously; a null intent means nothing is
            // shown.
            Apptentive.buildPendingIntentFromPushNotification(this, { pendingIntent ->
                // Show the Apptentive push with the intent Apptentive built for it
                if (pendingIntent != null) {
                    val channelId = getString(R.string.default_notification_channel_id)
                    ensureNotificationChannel(channelId)
                    val builder = NotificationCompat.Builder(applicationContext, channelId)
                    builder.setSmallIcon(R.drawable.ic_push_icon)
                    builder.setContentTitle(Apptentive.getTitleFromApptentivePush(data))
                    builder.setContentText(Apptentive.getBodyFromApptentivePush(data))
                    builder.setContentIntent(pendingIntent)
                    builder.setAutoCancel(true)
                    // Posted with no tag, so it does not clash with the tagged summary that also
                    // uses id 0, but each Apptentive push replaces the previous one.
                    notificationManager.notify(DEFAULT_NOTIFICATION_ID, builder.build())
                }
            }, data)
        } else {
            // All other pushes: hidden-user and badge filtering happen before showNotification.
            val socialNotificationsEnabled = preferences.getBoolean("key_notifications_social", true)
            if (socialNotificationsEnabled) {
                // Copied into a mutable HashMap so a badge image URL can be added.
                val notificationData: HashMap<String, Any?> = HashMap(message.data)
                var title: String? = notificationData["title"] as String?
                if (title == null && message.notification != null) {
                    title = message.notification?.title
                }
                val bodyResId = notificationData["bodyResId"] as String?
                var resId = 0
                if (bodyResId != null && !bodyResId.isEmpty()) {
                    // getIdentifier returns 0 for an unknown name, which leaves resId at 0 and
                    // body null.
                    resId = resources.getIdentifier(bodyResId, "string", applicationContext.packageName)
                }
                // The body is picked in this order: string resource, data "body", notification
                // body, then a default for the type. Here "" fills one format argument, and trim
                // removes characters at or below a space.
                var body: String? = if (resId > 0) getString(resId, "").trim { it <= ' ' } else null

                if (body == null) {
                    body = notificationData["body"] as String?
                }

                if (body == null && message.notification != null) {
                    body = message.notification?.body
                }

                val type = notificationData["type"] as String?

                if (type != null) {
                    // Defaults apply only to a null or empty body; types not listed, such as
                    // "badge", keep it as it is.
                    if (body == null || body.isEmpty()) {
                        when (type) {
                            "post" -> body = getString(R.string.push_notification_post_text)
                            "like" -> body = getString(R.string.push_notification_like_text)
                            "comment" -> body = getString(R.string.push_notification_comment_text)
                            "comment_like" -> body =
                                getString(R.string.push_notification_comment_like_text)

                            "follow" -> body = getString(R.string.push_notification_follow_text)
                        }
                    }
                    // With in-app badge events on, an event is posted and no notification appears;
                    // otherwise a found badge's imageUrl sends showNotification down the Glide
                    // path.
                    if (type == "badge") {
                        val objectId = notificationData["objectId"] as String?

                        val achievementEventsEnabled =
                            (application as MyApplication).mainActivityHelper.isBadgeEventsEnabled
                        if (achievementEventsEnabled) {
                            val event = BadgesUpdatedEvent()
                            event.badgeId = objectId
                            EventBus.getDefault().post(event)
                            return
                        } else {
                            val badgeData: BadgeData? = badgeRepository.findBadge(objectId)
                            if (badgeData != null) {
                                notificationData["imageUrl"] = badgeData.imageUrl
                            }
                        }
                    }

                    // For follows, objectId names the sender; a sender the current user has hidden
                    // is dropped.
                    if (type == "follow") {
                        val hiddenSender = notificationData["objectId"] as String?
                        val user: SocialUser? = socialStore.currentUser?.user
                        if (hiddenSender != null && user != null &&
                            user.hiddenUsersIds.contains(hiddenSender)
                        ) {
                            return
                        }
                    }

                    // For posts, the author is in "objectUserId" and is checked the same way.
                    if (type == "post") {
                        val hiddenSender = notificationData["objectUserId"] as String?
                        val user: SocialUser? = socialStore.currentUser?.user
                        if (hiddenSender != null && user != null &&
                            user.hiddenUsersIds.contains(hiddenSender)
                        ) {
                            return
                        }
                    }

                    // Passes the data so that type, objectId and imageUrl reach the builders and
                    // the analytics title.
                    showNotification(title, body, notificationData)
                } else {
                    // Null data means no image, no type and an analytics title equal to the title.
                    showNotification(title, body, null)
                }
            }
        }
    }

    /**
     * Called when the messaging token changes; the token goes to AppsFlyer, Apptentive and
     * Analytics, then maybe to Firestore.
     */
    override fun onNewToken(token: String) {
        Log.d(
            "MyFirebaseMessagingSer",
            "FirebaseMessagingService.onNewToken(String) = $token"
        )
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token)
        Apptentive.setPushNotificationIntegration(
            this, 0,
            token
        )
        Analytics.trackPushToken(token)
        val userManager = socialStore.currentUser
        userManager?.let {
            // The token is fetched again instead of using the parameter, and is compared with the
            // user's stored messagingToken.
            FirebaseMessaging.getInstance().token.addOnSuccessListener { socialToken ->
                val user = userManager.user
                // The user document is written only when the token differs from the stored one.
                if (socialToken != user.messagingToken) {
                    // Updates three fields and adds no completion listener, so a failed write goes
                    // unnoticed here.
                    SocialFirestore.users().document(user.id).update(
                        mapOf(
                            "messagingToken" to socialToken,
                            "lastUsedAppVersion" to "com.example.photoapp 6.4.41",
                            "lastEditTimestamp" to System.currentTimeMillis()
                        )
                    )
                    // Logs one user write, only when an update was sent.
                    SocialFirestore.logEvent(applicationContext, "social_db_write_user_token_update", Source.DEFAULT, 1)
                }
            }
        }
    }

    companion object {

        /**
         * Shared by the tagged summary and the untagged Apptentive notification; the differing
         * tags keep them apart.
         */
        const val DEFAULT_NOTIFICATION_ID = 0

        @JvmStatic
        fun getAnalyticsTitle(title: String?, data: Map<String, Any?>?): String? {
            var analyticsTitle = title
            if (data != null) {
                if (data.containsKey("analyticsTitle")) {
                    return data["analyticsTitle"] as String?
                }
                val type: String? = data["type"] as String?
                if (type != null) {
                    when (type) {
                        "follow" -> analyticsTitle = "Social - new follower"

                        "like" -> analyticsTitle = "Social - new post like"

                        "post" -> analyticsTitle = "Social - new post"

                        "badge" -> analyticsTitle = "Social - new achievement"

                        "comment_like" -> analyticsTitle = "Social - new comment like"

                        "comment" -> analyticsTitle = "Social - new comment"
                    }
                }
            }
            return analyticsTitle
        }
    }
}
