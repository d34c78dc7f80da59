/*
 * Creates MyFirebaseMessagingService under Robolectric, feeds it RemoteMessage data maps and reads
 * what it posts through the shadow NotificationManager. service() grants the notification
 * permission and makes sure both the default and the "social" FirebaseApp exist before the service
 * is set up, so each test calls it first. The tests cover four cases: grouping under a summary, a
 * deep link turned into a PushResponse on the tap intent, pushes that are dropped, and a new token
 * written to the signed-in user's document.
 */
package app.messaging

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import app.shared.NavigationArgs
import mobi.cylerix.photoweather.analytics.batch.MyFirebaseMessagingService
import mobi.cylerix.photoweather.features.social.model.SocialUser
import notifications.scheduling.PushResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The shadow keeps every notification the service posts, so counts can be read after each
     * message.
     */
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))

    private fun service(): MyFirebaseMessagingService {
        // POST_NOTIFICATIONS is granted before the service starts, so the runtime permission does
        // not block posting.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val options = FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("social").build()
        // initializeApp throws if an app with that name already exists, so each app is created
        // only when missing. This lets service() run in every test of the same process.
        if (FirebaseApp.getApps(context).none { it.name == FirebaseApp.DEFAULT_APP_NAME }) FirebaseApp.initializeApp(context, options)
        if (FirebaseApp.getApps(context).none { it.name == "social" }) FirebaseApp.initializeApp(context, options, "social")
        // setupService builds the service and runs its onCreate.
        return Robolectric.setupService(MyFirebaseMessagingService::class.java)
    }

    @Test
    fun socialPushesPostInOneGroupUnderASummary() {
        val service = service()
        service.onMessageReceived(RemoteMessage(mapOf("type" to "like", "objectId" to "p1")))
        var posted = notifications.allNotifications
        // One push gives two notifications: the event itself and a group summary.
        assertEquals(2, posted.size)
        // The event is the one without FLAG_GROUP_SUMMARY, and a like push gives it this text.
        assertEquals("liked your photo", posted.single { it.flags and Notification.FLAG_GROUP_SUMMARY == 0 }.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(1, posted.count { it.flags and Notification.FLAG_GROUP_SUMMARY != 0 })
        // A second push turns the summary into a count of the events.
        service.onMessageReceived(RemoteMessage(mapOf("type" to "follow", "objectId" to "u2", "title" to "Anna")))
        posted = notifications.allNotifications
        // Three notifications in all, two events and one summary, and the summary's text now
        // counts both events.
        assertEquals(3, posted.size)
        assertEquals("You have 2 new events", posted.last { it.flags and Notification.FLAG_GROUP_SUMMARY != 0 }.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString())
        // The events and the summary all share one group key.
        assertTrue(posted.all { it.group == "mobi.cylerix.weathershotapp.NOTIFICATION_SOCIAL" })
    }

    /** A Batch push's deep link names the post it opens. */
    @Test
    fun batchPushOpensThePostOfItsDeepLink() {
        val service = service()
        // Post document abc exists in the social app's Firestore before the push names it.
        FirebaseFirestore.getInstance(FirebaseApp.getInstance("social")).collection("posts").document("abc").set(mapOf("userId" to "u"))
        // The deep link "abc/post" puts the object id before the type. The response below must
        // hold type post and id abc.
        service.onMessageReceived(RemoteMessage(mapOf("com.batch" to "{\"l\":\"abc/post\"}", "title" to "New", "msg" to "See it")))
        // idle() runs the work the service queued on the main looper before the notification is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // savedIntent is the intent inside the notification's content PendingIntent, and it
        // carries the PushResponse extra.
        val tap = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        val response = tap.getParcelableExtra<PushResponse>(PushResponse.PUSH_RESPONSE_EXTRA)!!
        assertEquals("post" to "abc", response.deeplinkType to response.deeplinkObjectId)
    }

    @Test
    fun pushesOffInSettingsOrFromAHiddenUserPostNothing() {
        val service = service()
        // The current user hides the id bad, so a post push whose objectUserId is bad posts
        // nothing.
        service.socialStore.currentUser = NavigationArgs(context, SocialUser(id = "me", hiddenUsersIds = mutableListOf("bad")))
        service.onMessageReceived(RemoteMessage(mapOf("type" to "post", "objectUserId" to "bad")))
        // Then the social notifications setting is turned off, and a like push with no hidden
        // sender posts nothing either.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_notifications_social", false).commit()
        service.onMessageReceived(RemoteMessage(mapOf("type" to "like")))
        // Neither push posted anything, so the shadow holds no notifications.
        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun newTokenIsStoredOnTheSignedInUser() {
        val service = service()
        val users = FirebaseFirestore.getInstance(FirebaseApp.getInstance("social")).collection("users")
        users.document("me").set(mapOf("id" to "me"))
        // With a current user set, onNewToken writes messagingToken on that user's document.
        service.socialStore.currentUser = NavigationArgs(context, SocialUser(id = "me"))
        service.onNewToken("t")
        shadowOf(Looper.getMainLooper()).idle()
        val token = users.document("me").get().result.getString("messagingToken")
        // The check accepts any non-empty token.
        assertTrue(token != null && token.isNotEmpty())
    }
}
