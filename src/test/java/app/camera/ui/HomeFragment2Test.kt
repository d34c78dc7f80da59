package app.camera.ui

import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import events.WhatsNewEvent
import org.greenrobot.eventbus.EventBus
import post.PostData
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.data.Analytics
import app.social.feed.PostsFragment
import app.social.feed.SocialFeedAdapter
import com.google.android.material.navigation.NavigationView
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity
import mobi.cylerix.photoweather.presentation.ui.activities.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Page 2 from the start: HomeFragment2 with the feed in its container, and its drawer. */
@RunWith(RobolectricTestRunner::class)
class HomeFragment2Test {
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

    /** The drawer slides as frames are drawn. */
    private fun frames(view: android.view.View) = repeat(30) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        view.rootView.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)))
    }

    /** Opens the drawer with the toolbar's menu button and taps [item]. */
    private fun openDrawerItem(view: DrawerLayout, item: Int) {
        val toolbar = view.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        frames(view)
        assertTrue(view.isDrawerOpen(GravityCompat.START))
        view.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        frames(view)
    }

    @After
    fun removePost() {
        Analytics.posts().document("pagePost").delete()
    }

    private fun start(): HomeFragment2 {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("on_boarding_top_user_benefits_dialog_done", true).commit()
        val uid = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).createUserWithEmailAndPassword("me${System.nanoTime()}@page.test", "secret1").result.user!!.uid
        Analytics.posts().document("pagePost").set(SocialPost(id = "pagePost", userId = uid, userName = "me", timestamp = 5L, followersIds = mutableListOf(uid)))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val main = activity.supportFragmentManager.findFragmentByTag(MainFragment::class.java.name) as MainFragment
        return main.childFragmentManager.findFragmentByTag(HomeFragment2::class.java.name) as HomeFragment2
    }

    @Test
    fun pageTwoShowsTheFeedWithPostsOfTheRun() {
        val home = start()
        val feed = home.childFragmentManager.findFragmentById(R.id.container) as PostsFragment
        val list = feed.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("pagePost"), (list.adapter as SocialFeedAdapter).snapshot().items.map { it.document?.id })
    }

    @Test
    fun theDrawersSettingsItemOpensTheSettingsScreen() {
        val home = start()
        openDrawerItem(home.requireView() as DrawerLayout, R.id.nav_settings)
        val started = shadowOf(home.requireActivity()).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun aNewWhatsNewPostShowsTheDrawersDotUntilWhatsNewIsOpened() {
        val home = start()
        val view = home.requireView() as DrawerLayout
        EventBus.getDefault().post(WhatsNewEvent(PostData("post-1", "", "Title", "Message")))
        idle()
        val bubble = view.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.action_news).actionView!!.findViewById<TextView>(R.id.bubble)
        assertEquals(View.VISIBLE, bubble.visibility)

        openDrawerItem(view, R.id.action_news)
        assertEquals(View.GONE, bubble.visibility)
        assertEquals("post-1", PreferenceManager.getDefaultSharedPreferences(view.context).getString("lastKeyOnClient", null))
    }

    @Test
    fun theHomeButtonShowsTheCameraPage() {
        val home = start()
        val main = home.parentFragment as MainFragment
        home.requireView().findViewById<View>(R.id.home_fab).performClick()
        idle()
        // page 0 without a location permission: the permission screen in the camera's place
        assertTrue(main.childFragmentManager.findFragmentById(R.id.mainContent) is screens.LocationPermissionFragment)
    }
}
