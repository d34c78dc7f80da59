package app.camera.ui

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.data.Analytics
import app.explore.ExploreHost
import app.social.feed.FeedTestApp
import app.social.feed.PostsFragment
import app.social.feed.SocialFeedAdapter
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = FeedTestApp::class)
class SocialFeedFragmentTest {
    @After
    fun removePost() {
        Analytics.posts().document("pagePost").delete()
    }

    @Test
    fun socialPageShowsTheFeedWithPostsOfTheRun() {
        val uid = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).createUserWithEmailAndPassword("me${System.nanoTime()}@page.test", "secret1").result.user!!.uid
        Analytics.posts().document("pagePost").set(SocialPost(id = "pagePost", userId = uid, userName = "me", timestamp = 5L, followersIds = mutableListOf(uid)))
        val host = Robolectric.buildActivity(ExploreHost::class.java).setup().get()
        val page = SocialFeedFragment()
        host.supportFragmentManager.beginTransaction().add(R.id.container, page).commitNow()
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

        val feed = page.childFragmentManager.findFragmentById(R.id.container) as PostsFragment
        val list = feed.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("pagePost"), (list.adapter as SocialFeedAdapter).snapshot().items.map { it.document?.id })
    }
}
