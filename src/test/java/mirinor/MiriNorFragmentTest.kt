/*
 * Runs the badge detail dialog under Robolectric against a test Application that builds its own
 * dependency container and Firebase apps. BadgeTestApp creates the badges manager and the social
 * controller lazily and hands them out through the component's provider function, so the test and
 * the dialog work on the same instances. The test seeds a badge definition and the user's progress
 * document, then shows the dialog to check the progress text and bar. It then stores an award on
 * the user and shows the dialog again in claim mode to check the claim mark written back.
 */
package mirinor

import analytics.api.AnalyticsRegistry
import android.app.Application
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.data.Analytics
import app.premium.BadgesManager
import app.premium.SocialBadgeController
import app.shared.NavigationArgs
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.FirebaseAuth
import dagger.hilt.internal.GeneratedComponentManager
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.BadgeData
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.features.social.model.UserBadge
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import javax.inject.Provider

/** The app's container as far as the badge dialog reads it: analytics (10), social user (16), badges (17). */
class BadgeTestApp : Application(), GeneratedComponentManager<Any> {
    val badges by lazy { BadgesManager(this) }
    /**
     * Built from badges, so the first access to users also creates the badges manager.
     */
    val users by lazy { SocialBadgeController(this, badges) }
    private val component by lazy {
        // Every index other than 10 and 16 gets the badges manager, and the second provider
        // function answers every request with null.
        injection.FragmentComponentImpl(this, { _, i -> Provider { when (i) { 10 -> AnalyticsRegistry(); 16 -> users; else -> badges } } }, { _, _ -> Provider { null } })
    }

    override fun generatedComponent(): Any = component

    override fun onCreate() {
        super.onCreate()
        // Both apps get the same options; the test later finds the second one by the name
        // "social".
        val options = FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("social").build()
        // The apps outlive one test's application in the shared sandbox.
        if (FirebaseApp.getApps(this).isEmpty()) {
            // Firebase refuses a second app under the same name, so both calls share the one
            // guard.
            FirebaseApp.initializeApp(this, options)
            FirebaseApp.initializeApp(this, options, "social")
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = BadgeTestApp::class)
class MiriNorFragmentTest {
    @Test
    fun badgeDetailShowsTheUsersProgressAndClaimingStoresTheClaimMark() {
        val app = RuntimeEnvironment.getApplication() as BadgeTestApp
        // Signing out leaves no user signed in on the social app, whatever an earlier test did.
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signOut()
        val user = SocialUser(id = "u1")
        app.users.currentUser = NavigationArgs(app, user)
        // The progress id "winter.snowmen" matches the document winter and its field snowmen
        // written below, which holds 7 of this badge's threshold of 10.
        app.badges.badgesData.badges.add(BadgeData(id = "snow", name = "Snowman", threshold = 10, progressId = "winter.snowmen"))
        Analytics.users().document("u1").collection("achievementsProgress").document("winter").set(mapOf("snowmen" to 7L))
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        val fragment = MiriNorFragment.newInstance(user, "snow", false)
        fragment.show(host.supportFragmentManager, MiriNorFragment::class.java.name)
        // Half a second of looper time lets the dialog show and its reads complete before the view
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val view = fragment.requireView()
        assertEquals("Snowman", view.findViewById<TextView>(R.id.titleTextView).text.toString())
        // Progress 7 of 10 shows as "7/10" and fills the bar to 70, that is 7 × 100 / 10.
        assertEquals("7/10", view.findViewById<TextView>(R.id.dateTextView).text.toString())
        assertEquals(70, view.findViewById<ProgressBar>(R.id.progress).progress)
        // The user now holds the badge with award time 5000, saved to its document, before the
        // dialog is opened again with the claim flag set.
        user.badges["snow"] = UserBadge("snow", 5000L)
        Analytics.users().document("u1").set(user)
        val claim = MiriNorFragment.newInstance(user, "snow", true)
        claim.show(host.supportFragmentManager, "claim")
        shadowOf(Looper.getMainLooper()).idle()
        // Claiming a new badge stores its award time as the user's claim mark.
        assertEquals(5000L, Analytics.users().document("u1").get().result!!.getLong("lastBadgeClaim"))
    }
}
