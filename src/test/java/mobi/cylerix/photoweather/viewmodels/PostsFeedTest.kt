/*
 * Seeds four posts in the social Firestore, loads the first page of the posts feed's paging
 * source, and checks which posts it keeps and in what order. The user created first decides which
 * post counts as followed: f3 lists that user's id, f2 and f1 carry the admin and featured marks,
 * and f4 lists only another id, so it must be left out. The three kept posts come back newest
 * first by timestamp: 300, 200, then 100.
 */
package mobi.cylerix.photoweather.viewmodels

import android.app.Application
import android.os.Looper
import androidx.paging.PagingSource
import app.data.Analytics
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.FirebaseAuth
import feed.FirestorePagingSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import mobi.cylerix.photoweather.features.social.model.SocialPost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PostsFeedTest {
    @Test
    fun theFeedShowsFeaturedAdminAndFollowedPostsNewestFirst() {
        val context = RuntimeEnvironment.getApplication()
        val options = FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("social").build()
        // Firebase refuses a second app named "social", so it is made only when no earlier test
        // made it.
        if (FirebaseApp.getApps(context).none { it.name == "social" }) FirebaseApp.initializeApp(context, options, "social")
        // A fresh address per run keeps account creation from failing on an email already taken;
        // creating the account also signs it in, and the result is read without waiting, so the
        // task must already be complete.
        val me = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).createUserWithEmailAndPassword("me${System.nanoTime()}@posts.test", "secret1").result.user!!.uid
        val posts = Analytics.posts()
        posts.document("f1").set(SocialPost(id = "f1", userId = "a", timestamp = 100, followersIds = mutableListOf("FEATURED")))
        posts.document("f2").set(SocialPost(id = "f2", userId = "b", timestamp = 200, followersIds = mutableListOf("WS_ADMIN_USER")))
        posts.document("f3").set(SocialPost(id = "f3", userId = "c", timestamp = 300, followersIds = mutableListOf(me)))
        posts.document("f4").set(SocialPost(id = "f4", userId = "d", timestamp = 400, followersIds = mutableListOf("someone")))
        val model = PostsViewModel(context)
        val source = app.places.ServiceLocatorThunk(model, 9)() as FirestorePagingSource
        var result: PagingSource.LoadResult<Long, feed.FeedItem>? = null
        // Unconfined starts load on this thread; the idle below drains the main looper so the
        // store's callbacks can resume it and set result. A Refresh with a null key asks for the
        // first page, with a load size of 10 and placeholders off.
        GlobalScope.launch(Dispatchers.Unconfined) { result = source.load(PagingSource.LoadParams.Refresh(null, 10, false)) }
        shadowOf(Looper.getMainLooper()).idle()
        // Other tests' posts may share the stand-in store: only this test's four are looked at.
        assertEquals(listOf("f3", "f2", "f1"), (result as PagingSource.LoadResult.Page).data.map { it.id }.filter { it in setOf("f1", "f2", "f3", "f4") })
    }
}
