/*
 * Drives PostDetailFragment inside FeedHost, with FeedTestApp as the application, against Firebase
 * auth and Firestore under the app named "social". Tests create a fresh account, write posts and
 * users through Analytics, open the detail with PostFragmentFactory and click its views, then
 * check both the stored documents and what the views show. The signed-in user matters to every
 * action. Signing up makes the application build its socialBadgeController. The signed-out case
 * expects a LoginRequiredEvent on the default EventBus. The last test switches accounts through
 * the sign-in wall to see another account's actions in ActivityListFragment. removeData deletes
 * the shared "detail" post and its comments after every test.
 */
package app.social.feed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.activitylist.ActivityListFragment
import app.data.Analytics
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.PostComment
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import launcher.idle
import events.LoginRequiredEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@RunWith(RobolectricTestRunner::class)
@Config(application = FeedTestApp::class)
class PostDetailAndActivityTest {

    /**
     * The account email includes System.nanoTime(), so repeated sign-ups never reuse an address
     * that already has an account.
     */
    private fun signUp(name: String): String {
        val auth = FirebaseAuth.getInstance(FirebaseApp.getInstance("social"))
        val uid = auth.createUserWithEmailAndPassword("$name${System.nanoTime()}@detail.test", "secret1").result.user!!.uid
        Analytics.users().document(uid).set(SocialUser(id = uid, displayName = name))
        // the app holds the signed-in user from its start (MainActivity asks for the repository first)
        (org.robolectric.RuntimeEnvironment.getApplication() as FeedTestApp).component.socialBadgeController.get()
        // Lets the controller finish loading the signed-in user before the test acts.
        idle()
        return uid
    }

    private fun post() = Analytics.posts().document("detail").get().result!!.toObject(SocialPost::class.java)!!

    /**
     * Comments are matched by postId; both the assertions and the cleanup use this query.
     */
    private fun comments() = Analytics.comments().whereEqualTo("postId", "detail").get().result!!.toObjects(PostComment::class.java)

    /**
     * Every test uses the document id "detail", so leftovers would carry into the next test's
     * counts.
     */
    @After
    fun removeData() {
        Analytics.posts().document("detail").delete()
        comments().forEach { Analytics.comments().document(it.id).delete() }
    }

    @Test
    fun detailAddsLikesAndDeletesCommentsListsLikersAndFollowsTheAuthor() {
        val uid = signUp("cat")
        // The post starts with one liker, whose user document is added next, so the likers list
        // has a name to show.
        Analytics.posts().document("detail").set(SocialPost(id = "detail", userId = "someone", userName = "someone", timestamp = 5L, likes = hashMapOf("liker" to true)))
        Analytics.users().document("liker").set(SocialUser(id = "liker", displayName = "Lia"))
        Analytics.users().document("someone").set(SocialUser(id = "someone"))
        val host = Robolectric.buildActivity(FeedHost::class.java).setup().get()
        PostFragmentFactory.newInstance(0, post(), -1).show(host.supportFragmentManager, "detail")
        idle()
        val root = (host.supportFragmentManager.findFragmentByTag("detail") as PostDetailFragment).requireView()

        root.findViewById<TextView>(R.id.commentInput).text = "nice light"
        root.findViewById<android.view.View>(R.id.sendCommentButton).performClick()
        idle()
        // The comment is saved with the signed-in uid as its author.
        assertEquals(listOf("nice light" to uid), comments().map { it.comment to it.commentUserId })
        // Adding a comment also raises the post's commentsCount.
        assertEquals(1L, post().commentsCount)
        val list = root.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, list.adapter!!.itemCount)

        list.getChildAt(0).findViewById<android.view.View>(R.id.commentLike).performClick()
        idle()
        // Liking a comment stores the liker's uid as true in its likes map.
        assertEquals(true, comments().single().likes[uid])
        list.getChildAt(0).findViewById<android.view.View>(R.id.commentDelete).performClick()
        idle()
        assertTrue(comments().isEmpty())
        // Deleting lowers the count again, and a zero count shows an empty label rather than 0.
        assertEquals(0L, post().commentsCount)
        assertEquals("", root.findViewById<TextView>(R.id.commentCount).text.toString())

        // The likes button fills the same RecyclerView with likers' names instead of comments.
        root.findViewById<android.view.View>(R.id.likesButton).performClick()
        idle()
        assertEquals(listOf("Lia"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() })
        // like, unlike, like (the list shown again first): the viewer is listed once, then not, then once
        fun likers() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }
        val like = root.findViewById<android.view.View>(R.id.likeIcon)
        root.findViewById<android.view.View>(R.id.likesButton).performClick()
        idle()
        for (shown in listOf(listOf("cat", "Lia"), listOf("Lia"), listOf("cat", "Lia"))) {
            like.performClick()
            idle()
            // The list is rebuilt after each toggle; the expected lists put the viewer's name
            // before the seeded liker.
            assertEquals(shown, likers())
        }

        fun user(id: String) = Analytics.users().document(id).get().result!!.toObject(SocialUser::class.java)!!
        val follow = root.findViewById<android.widget.Button>(R.id.followButton)
        // Following writes both sides, the viewer's followingIds and the author's followersIds,
        // and relabels the button.
        follow.performClick()
        idle()
        assertEquals(listOf("someone"), user(uid).followingIds)
        assertEquals(listOf(uid), user("someone").followersIds)
        assertEquals("Following", follow.text.toString())
        // A second click unfollows and empties both lists.
        follow.performClick()
        idle()
        assertTrue(user(uid).followingIds.isEmpty() && user("someone").followersIds.isEmpty())
    }

    /**
     * Collects every LoginRequiredEvent posted while it is registered.
     */
    class SignInAsks { val events = mutableListOf<LoginRequiredEvent>(); @Subscribe fun onEvent(e: LoginRequiredEvent) { events += e } }

    /** Signed out, the detail's send button asks for the sign-in wall (MainFragment opens it on that event). */
    @Test
    fun signedOutSendAsksForSignIn() {
        // Signs out of the social app, so the send has no user.
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signOut()
        Analytics.posts().document("detail").set(SocialPost(id = "detail", userId = "someone", userName = "someone", timestamp = 5L))
        val host = Robolectric.buildActivity(FeedHost::class.java).setup().get()
        PostFragmentFactory.newInstance(0, post(), -1).show(host.supportFragmentManager, "detail")
        idle()
        // Registered only around the click, and unregistered before the assertions, so the
        // subscriber does not stay on the shared default bus.
        val asks = SignInAsks().also { EventBus.getDefault().register(it) }
        val root = (host.supportFragmentManager.findFragmentByTag("detail") as PostDetailFragment).requireView()
        root.findViewById<TextView>(R.id.commentInput).text = "hello"
        root.findViewById<android.view.View>(R.id.sendCommentButton).performClick()
        idle()
        EventBus.getDefault().unregister(asks)
        assertEquals(1, asks.events.size)
        // Nothing is written while signed out.
        assertTrue(comments().isEmpty())
    }

    /** A video post's detail plays the post's video on its texture; closing the detail releases the player. */
    @Test
    fun videoPostDetailPlaysThePostsVideo() {
        // The URL names no real file; the test checks only which media item the player was given,
        // not whether it plays.
        Analytics.posts().document("detail").set(SocialPost(id = "detail", userId = "someone", userName = "someone", timestamp = 5L, videoUrl = "file:///nowhere/clip.mp4"))
        val host = Robolectric.buildActivity(FeedHost::class.java).setup().get()
        PostFragmentFactory.newInstance(0, post(), -1).show(host.supportFragmentManager, "detail")
        idle()
        val detail = host.supportFragmentManager.findFragmentByTag("detail") as PostDetailFragment
        // The !! fails if the detail did not create a player for a video post.
        val player = detail.videoPlayer!!
        assertEquals("file:///nowhere/clip.mp4", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(player.playWhenReady)
        detail.dismiss()
        idle()
        // Dismissing the detail sets the player reference back to null.
        assertEquals(null, detail.videoPlayer)
    }

    /** Signs up (with a name) or in on the sign-in wall, as the start does with nobody signed in. */
    private fun wall(host: FeedHost, email: String, name: String?) {
        // Signs out first, so the wall opens in its signed-out state even while an earlier account
        // is still signed in.
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signOut()
        app.ui.SocialLoginDialog.newInstance().show(host.supportFragmentManager, "wall")
        idle()
        val view = host.supportFragmentManager.findFragmentByTag("wall")!!.requireView()
        view.findViewById<TextView>(R.id.emailInput).text = email
        view.findViewById<TextView>(R.id.passwordInput).text = "secret1"
        if (name != null) {
            // The toggle switches the wall to sign-up, which shows the display name field; without
            // a name the login button is pressed instead.
            view.findViewById<android.view.View>(R.id.toggleModeText).performClick()
            view.findViewById<TextView>(R.id.displayNameInput).text = name
        }
        view.findViewById<android.view.View>(if (name != null) R.id.signUpButton else R.id.loginButton).performClick()
        idle()
    }

    /** The done line: a second account likes, comments and follows; the first sees all three in its activity list. */
    @Test
    fun anotherAccountsLikeCommentAndFollowReachMyActivityList() {
        val host = Robolectric.buildActivity(FeedHost::class.java).setup().get()
        val myEmail = "dan${System.nanoTime()}@detail.test"
        // Signs up the first account and keeps its email so the test can sign back in later.
        wall(host, myEmail, "Dan")
        val me = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser!!.uid
        Analytics.posts().document("detail").set(SocialPost(id = "detail", userId = me, userName = "Dan", timestamp = 5L))
        idle()
        // the signed-up user's profile follows its document: the post made counts
        assertEquals(1L, ((org.robolectric.RuntimeEnvironment.getApplication() as FeedTestApp).component.socialBadgeController.get() as app.premium.SocialBadgeController).currentUser!!.user.postsCount)
        // Signing up a second account makes it the current user for the actions below.
        wall(host, "eve${System.nanoTime()}@detail.test", "Eve")
        PostFragmentFactory.newInstance(0, post(), -1).show(host.supportFragmentManager, "detail")
        idle()
        val root = (host.supportFragmentManager.findFragmentByTag("detail") as PostDetailFragment).requireView()
        root.findViewById<android.view.View>(R.id.likeIcon).performClick()
        root.findViewById<TextView>(R.id.commentInput).text = "lovely"
        root.findViewById<android.view.View>(R.id.sendCommentButton).performClick()
        root.findViewById<android.view.View>(R.id.followButton).performClick()
        // A single idle covers all three clicks.
        idle()

        // Signs back in as the first account, whose activity list is shown next.
        wall(host, myEmail, null)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ActivityListFragment()).commitNow()
        idle()
        val list = host.findViewById<RecyclerView>(R.id.recyclerView)
        val rows = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.activity_list_item_title).text.toString() }
        // The rows are sorted because their order is not what is checked, only that each of the
        // three actions appears once.
        assertEquals(listOf("Eve commented on your photo", "Eve liked your photo", "Eve started following you"), rows.sorted())
    }
}
