/*
 * Checks social data rules against the Firebase services under Robolectric: follow and unfollow
 * transactions, the whitelist check, the feed's paging filter and the activity list's source. The
 * tests write documents through Analytics' collection helpers and read them back with Task.result,
 * so they rely on those tasks being complete when read. socialApp() makes sure both the default
 * Firebase app and the one named "social" exist before each test. load() turns a suspend
 * PagingSource.load call into a plain result by draining the main looper.
 */
package app.social

import android.app.Application
import android.content.ContextWrapper
import android.os.Looper
import androidx.preference.PreferenceManager
import app.data.Analytics
import app.ui.FollowEditTransform
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.FirebaseAuth
import androidx.paging.PagingSource
import app.premium.BadgesManager
import app.premium.SocialBadgeController
import app.shared.NavigationArgs
import feed.FirestorePagingSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.viewmodels.ActivityListViewModel
import mobi.cylerix.photoweather.features.social.model.SocialUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import whitelist.WhitelistChecker

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SocialRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun socialApp() {
        val options = FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("social").build()
        // initializeApp throws when an app of that name already exists, so each app is created
        // only if absent; the same options serve both apps.
        if (FirebaseApp.getApps(context).none { it.name == FirebaseApp.DEFAULT_APP_NAME }) FirebaseApp.initializeApp(context, options)
        if (FirebaseApp.getApps(context).none { it.name == "social" }) FirebaseApp.initializeApp(context, options, "social")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Unconfined runs the coroutine in place up to its first suspension, and idle() then runs the
     * main-looper work that resumes it. If load has not finished by then, result!! throws.
     */
    private fun load(source: FirestorePagingSource, params: PagingSource.LoadParams<Long>): PagingSource.LoadResult<Long, feed.FeedItem> {
        var result: PagingSource.LoadResult<Long, feed.FeedItem>? = null
        GlobalScope.launch(Dispatchers.Unconfined) { result = source.load(params) }
        idle()
        return result!!
    }

    /**
     * Reads through Task.result, which throws unless the get has already completed; the !! fails
     * if the document is missing.
     */
    private fun user(id: String) = Analytics.users().document(id).get().result!!.toObject(SocialUser::class.java)!!

    @Test
    fun followAndUnfollowChangeBothSides() {
        Analytics.users().document("ann").set(SocialUser(id = "ann"))
        Analytics.users().document("bob").set(SocialUser(id = "bob"))
        val db = Analytics.firestore()
        // The last argument picks the edit, 0 to follow and 1 to unfollow, as the assertions show;
        // the long becomes the followed user's lastEditTimestamp.
        db.runTransaction(FollowEditTransform(user("ann"), 5L, user("bob"), 0)).result
        assertEquals(listOf("bob"), user("ann").followingIds)
        assertEquals(listOf("ann"), user("bob").followersIds)
        assertEquals(5L, user("bob").lastEditTimestamp)
        db.runTransaction(FollowEditTransform(user("ann"), 6L, user("bob"), 0)).result
        assertEquals("following twice adds no duplicate", listOf("ann"), user("bob").followersIds)
        // An unfollow with a later timestamp removes the ids from both lists.
        db.runTransaction(FollowEditTransform(user("ann"), 7L, user("bob"), 1)).result
        assertTrue(user("ann").followingIds.isEmpty())
        assertTrue(user("bob").followersIds.isEmpty())
    }

    @Test
    fun whitelistCheckStoresWhetherTheSocialUserIsListed() {
        val auth = FirebaseAuth.getInstance(FirebaseApp.getInstance("social"))
        val uid = auth.createUserWithEmailAndPassword("white@list.test", "secret1").result.user!!.uid
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        var answer: Boolean? = null
        // runBlocking waits for checkWhitelist, and idle() follows so that any main-looper
        // callback has run before answer is read.
        runBlocking { WhitelistChecker(ContextWrapper(context)) { answer = it }.checkWhitelist() }
        idle()
        assertEquals(false, answer)
        // The default of true shows that a false was actually written, not merely absent.
        assertFalse(preferences.getBoolean("is_on_whitelist", true))
        // An expiry one minute ahead makes the uid listed for the next check.
        Analytics.firestore().collection("whitelist").document(uid).set(mapOf("expires" to System.currentTimeMillis() + 60_000))
        runBlocking { WhitelistChecker(ContextWrapper(context)) { answer = it }.checkWhitelist() }
        idle()
        assertEquals(true, answer)
        // Here the default is false, so the assertion passes only if a true was stored.
        assertTrue(preferences.getBoolean("is_on_whitelist", false))
    }

    @Test
    fun feedPagesNewestFirstWithoutHiddenUsersPrivateOrShadowedPosts() {
        val me = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).createUserWithEmailAndPassword("me@feed.test", "secret1").result.user!!.uid
        val posts = Analytics.posts()
        posts.document("p1").set(SocialPost(id = "p1", userId = "ann", timestamp = 100))
        posts.document("p2").set(SocialPost(id = "p2", userId = "troll", timestamp = 200))
        posts.document("p3").set(SocialPost(id = "p3", userId = "ann", timestamp = 300, `private` = true))
        posts.document("p4").set(SocialPost(id = "p4", userId = me, timestamp = 400, `private` = true))
        posts.document("p5").set(SocialPost(id = "p5", userId = "ann", timestamp = 500))
        // p6 is shadowed until one minute from now.
        posts.document("p6").set(SocialPost(id = "p6", userId = "ann", timestamp = 600, shadowUntil = System.currentTimeMillis() + 60_000))
        val users = SocialBadgeController(context, BadgesManager(context))
        idle()
        // The viewer hides "troll", so that user's posts are dropped; the viewer's own private p4
        // stays, while another user's private p3 does not.
        users.currentUser = NavigationArgs(context, SocialUser(id = me, hiddenUsersIds = arrayListOf("troll")))
        val source = FirestorePagingSource(posts, "", users)
        fun ids(result: PagingSource.LoadResult<Long, feed.FeedItem>) = (result as PagingSource.LoadResult.Page).data.map { it.id }
        // Worked through: a refresh of 3 reads the newest three posts, p6 at 600, p5 at 500 and p4
        // at 400. p6 is shadowed, which leaves p5 and p4, and the next key 399 is the oldest read
        // timestamp minus one. The append from 399 reads p3, p2 and p1; p3 is private and p2 is
        // from a hidden user, so only p1 is returned.
        val first = load(source, PagingSource.LoadParams.Refresh(null, 3, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("p5", "p4"), ids(first))
        assertEquals(399L, first.nextKey)
        assertEquals(listOf("p1"), ids(load(source, PagingSource.LoadParams.Append(first.nextKey!!, 3, false))))
    }

    @Test
    fun aFollowerAndALikeReachTheActivityListOfTheUserTheyConcern() {
        val auth = FirebaseAuth.getInstance(FirebaseApp.getInstance("social"))
        val ann = auth.createUserWithEmailAndPassword("ann@activity.test", "secret1").result.user!!.uid
        Analytics.users().document(ann).set(SocialUser(id = ann, displayName = "Ann"))
        Analytics.users().document("bob").set(SocialUser(id = "bob", displayName = "Bob"))
        Analytics.posts().document("a1").set(SocialPost(id = "a1", userId = ann, timestamp = 1))
        Analytics.firestore().runTransaction(FollowEditTransform(user("bob"), 5L, user(ann), 0))
        Analytics.posts().document("a1").update("likes.bob", true)
        // The filter is set before the source is obtained below.
        val model = ActivityListViewModel(context)
        model.filterAdministrative(false)
        // Invoking the thunk yields the activity list's paging source; the cast fails if it
        // returns another kind of source.
        val source = app.places.ServiceLocatorThunk(model, 8)() as FirestorePagingSource
        val items = (load(source, PagingSource.LoadParams.Refresh(null, 10, false)) as PagingSource.LoadResult.Page).data
        // One FOLLOW and one LIKE activity, each carrying the acting user's display name.
        assertEquals(setOf("LIKE", "FOLLOW"), items.map { it.document!!.getString("type") }.toSet())
        assertEquals(listOf("Bob", "Bob"), items.map { it.document!!.getString("userDisplayName") })
    }
}
