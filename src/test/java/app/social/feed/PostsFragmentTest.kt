/*
 * Robolectric tests for the social feed fragment, which is hosted in a small activity backed by a
 * test application. FeedTestApp supplies a container built by FragmentComponentImpl with
 * DependencyFactory, plus a provider lambda that builds the view models and wires them. It also
 * registers the default and "social" Firebase apps, once each. FeedHost records the post and
 * profile ids it is asked to show. Each test writes posts through Analytics, signs in on the
 * "social" app and adds PostsFragment with commitNow. It then drives rows, popup menus, EventBus
 * events and dialogs, and reads the stored documents back; @After deletes the three shared post
 * ids.
 */
package app.social.feed

import analytics.api.Marker
import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.data.Analytics
import app.di.DependencyFactory
import app.location.LocationTracker
import app.premium.GeocoderWrapper
import app.premium.SocialBadgeController
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import dagger.hilt.internal.GeneratedComponentManager
import events.PostContextMenuEvent
import injection.FragmentComponentImpl
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.viewmodels.PostsViewModel
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import javax.inject.Provider
import launcher.idle

/** The host's part: the app's container (PostsViewModel made as ViewModelFactory makes it) and an activity on it. */
class FeedTestApp : Application(), GeneratedComponentManager<Any> {
    /**
     * lazy, so the container is built on the first generatedComponent() call, when the Application
     * exists. One instance then serves the application and every FeedHost.
     */
    val component by lazy {
        FragmentComponentImpl(this, ::DependencyFactory) { c, i ->
            Provider {
                // The provider runs this block on each get(). When the lambda's second argument is
                // 0 it builds an ActivityListViewModel; any other value builds a PostsViewModel.
                if (i == 0) mobi.cylerix.photoweather.viewmodels.ActivityListViewModel(this).apply {
                    badgeController = c.socialBadgeController.get() as SocialBadgeController
                } else PostsViewModel(this).apply {
                    // Each dependency is cast to its concrete type, so a container that hands out
                    // another type fails here with ClassCastException.
                    analyticsCenter = c.marker.get() as Marker
                    locationTracker = c.locationTracker.get() as LocationTracker
                    geocoderWrapper = c.geocoderWrapper.get() as GeocoderWrapper
                    badgeController = c.socialBadgeController.get() as SocialBadgeController
                }
            }
        }
    }

    override fun generatedComponent(): Any = component

    override fun onCreate() {
        super.onCreate()
        val options = FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("social").build()
        // FirebaseApp instances are process-wide and outlive Robolectric's per-test Application. A
        // second initializeApp under the same name would throw IllegalStateException, so each name
        // is registered only when it is missing.
        if (FirebaseApp.getApps(this).none { it.name == FirebaseApp.DEFAULT_APP_NAME }) FirebaseApp.initializeApp(this, options)
        // The "social" app is the one that signIn and the auth lookups in the tests use.
        if (FirebaseApp.getApps(this).none { it.name == "social" }) FirebaseApp.initializeApp(this, options, "social")
    }
}

class FeedHost : FragmentActivity(), GeneratedComponentManager<Any>, prompts.BaseActivity, ee.ActivityResultListener {
    /**
     * showPost and showUserProfile both append to this list, so assertions see both the order and
     * the number of navigations.
     */
    val opened = ArrayList<String>()
    override fun generatedComponent(): Any = (application as FeedTestApp).component
    override fun showPost(post: SocialPost) { opened.add(post.id) }
    override fun showUserProfile(snapshot: DocumentSnapshot) { opened.add(snapshot.id) }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = FeedTestApp::class)
class PostsFragmentTest {

    /** A signed-in user "me" with its user document; returns its id. */
    private fun signIn(): String {
        // The nanoTime suffix gives every call a new address, so repeated sign-ins across tests
        // never hit an account that already exists.
        val uid = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).createUserWithEmailAndPassword("me${System.nanoTime()}@feed.test", "secret1").result.user!!.uid
        // The user document is keyed by uid; the hide check later reads hiddenUsersIds from it.
        Analytics.users().document(uid).set(SocialUser(id = uid, displayName = "me"))
        return uid
    }

    /**
     * Each post carries "FEATURED" in followersIds. sourceApp stays null unless a test passes one,
     * as the chooser test does.
     */
    private fun post(id: String, user: String, time: Long, app: String? = null) = Analytics.posts().document(id).set(
        SocialPost(id = id, userId = user, userName = user, timestamp = time, followersIds = mutableListOf("FEATURED"), sourceApp = app)
    )

    /**
     * Reads the adapter's snapshot rather than the views and keeps only "ann" and "bob", so the
     * signed-in user's post and other documents don't disturb the order. For example, [bob, me,
     * ann] becomes [bob, ann].
     */
    private fun names(list: RecyclerView) = (list.adapter as SocialFeedAdapter).snapshot().items.mapNotNull { it.document?.getString("userName") }.filter { it == "ann" || it == "bob" }

    /** The stand-in's store lives as long as the test JVM: other tests' feeds must not see these posts. */
    @After
    fun removePosts() {
        // Covers every post id the tests use, so the next test's feed starts without them.
        listOf("old", "new", "mine").forEach { Analytics.posts().document(it).delete() }
    }

    @Test
    fun feedShowsPostsNewestFirstTogglesLikesDeletesReportsAndHidesAUser() {
        val uid = signIn()
        post("old", "ann", 1_000L)
        post("new", "bob", 2_000L)
        val host = Robolectric.buildActivity(FeedHost::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its view exists before the lookups
        // below.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, PostsFragment()).commitNow()
        idle()
        val list = host.findViewById<RecyclerView>(R.id.recyclerView)
        // "new" (timestamp 2000, bob) comes before "old" (1000, ann), so the feed is newest first.
        assertEquals(listOf("bob", "ann"), names(list))

        // the row's menu opens the author's profile
        list.getChildAt(0).findViewById<android.view.View>(R.id.btnPostMenu).performClick()
        // The popup shown by the menu button click is the latest one, so its items can be checked
        // and triggered directly.
        val menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().menu
        assertEquals(true, menu.findItem(R.id.share_image).isVisible)
        menu.performIdentifierAction(R.id.share_image, 0)
        idle()
        // The menu action adds bob to host.opened, which shows it went through showUserProfile or
        // showPost on the host.
        assertEquals(listOf("bob"), host.opened)

        // Child 0 is bob's "new" post, so the like toggles apply to that document.
        val like = list.getChildAt(0).findViewById<android.view.View>(R.id.btnFavorite)
        like.performClick()
        idle()
        // likes is keyed by uid. The first click stores true, the second stores false, so the key
        // stays in the map.
        assertEquals(true, Analytics.posts().document("new").get().result!!.toObject(SocialPost::class.java)!!.likes[uid])
        like.performClick()
        idle()
        assertEquals(false, Analytics.posts().document("new").get().result!!.toObject(SocialPost::class.java)!!.likes[uid])

        // The user's own post has timestamp 500 and sorts below both others.
        post("mine", uid, 500L)
        // The event goes through the default EventBus. This action opens a confirmation dialog,
        // and its positive button deletes the "mine" document.
        EventBus.getDefault().post(PostContextMenuEvent(SocialPost(id = "mine", userId = uid), R.id.removeOverlayFromCamera, 0))
        idle()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(false, Analytics.posts().document("mine").get().result!!.exists())

        // The post is read back from the store, so the event carries its current fields.
        val bobsPost = Analytics.posts().document("new").get().result!!.toObject(SocialPost::class.java)!!
        EventBus.getDefault().post(PostContextMenuEvent(bobsPost, R.id.postMenuSendWhatsapp, 0))
        idle()
        // The report dialog is looked up by its class name used as the tag.
        val report = host.supportFragmentManager.findFragmentByTag(ReportPostDialogFragment::class.java.name) as ReportPostDialogFragment
        report.requireView().findViewById<android.widget.RadioButton>(R.id.radio_reason_1).isChecked = true
        report.requireView().findViewById<android.view.View>(R.id.button_ok).performClick()
        idle()
        // Choosing the first reason and pressing OK appends the reporter's uid to flags.
        assertEquals(listOf(uid), Analytics.posts().document("new").get().result!!.toObject(SocialPost::class.java)!!.flags)

        EventBus.getDefault().post(PostContextMenuEvent(bobsPost, R.id.postMenuOpenProfile, 0))
        idle()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Hiding bob stores his id in the user's hiddenUsersIds, and the open list then drops his
        // row, leaving only ann.
        assertEquals(listOf("bob"), Analytics.users().document(uid).get().result!!.toObject(SocialUser::class.java)!!.hiddenUsersIds)
        assertEquals(listOf("ann"), names(list))
    }

    @Test
    fun bothChoosersApplyAndTheWeatherShotScopeListsTheAppsPosts() {
        signIn()
        val now = System.currentTimeMillis()
        // 86_400_000 ms is one day. "old" is 30 days old, while "new" and "mine" are one and two
        // seconds old; the apps are split WS, PP, WS.
        post("old", "ann", now - 30 * 86_400_000L, "WS")
        post("new", "bob", now - 1_000L, "PP")
        post("mine", "ann", now - 2_000L, "WS")
        val host = Robolectric.buildActivity(FeedHost::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, PostsFragment()).commitNow()
        idle()
        // Clicks the chooser button, then picks the row at index in the latest androidx
        // AlertDialog, passing the index as both position and id.
        fun choose(button: Int, index: Int) {
            host.findViewById<android.view.View>(button).performClick()
            val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            dialog.listView.performItemClick(dialog.listView, index, index.toLong())
        }
        choose(R.id.buttonScope, 1)
        choose(R.id.buttonTime, 2)
        host.findViewById<android.view.View>(R.id.buttonReset).performClick()
        idle()
        val list = host.findViewById<RecyclerView>(R.id.recyclerView)
        // Only ids from this test are compared. Of the three, only "mine" is both recent and from
        // WS, and it is the single row expected.
        assertEquals(listOf("mine"), (list.adapter as SocialFeedAdapter).snapshot().items.mapNotNull { it.document?.id }.filter { it in listOf("old", "new", "mine") })
    }

    @Test
    fun aProfilesListStaysThatProfilesAfterHide() {
        val uid = signIn()
        post("old", "ann", 1_000L)
        post("new", "bob", 2_000L)
        val host = Robolectric.buildActivity(FeedHost::class.java).setup().get()
        // newInstance with ann's user opens a list bound to that profile, so only ann's post
        // shows.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, PostsFragment.newInstance(SocialUser(id = "ann"))).commitNow()
        idle()
        val list = host.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("ann"), names(list))
        EventBus.getDefault().post(PostContextMenuEvent(SocialPost(id = "old", userId = "ann"), R.id.postMenuOpenProfile, 0))
        idle()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // After hiding ann, the list stays bound to her and becomes empty; it does not switch to
        // other users' posts.
        assertEquals(emptyList<String>(), names(list))
    }
}
