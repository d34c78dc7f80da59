/*
 * Robolectric tests that start MainActivity on the page holding HomeFragment2 and check what its
 * drawer, bottom bars, profile tabs and push intents lead to: a fragment in a container or under a
 * class-name tag, a started activity, a badge or a dot. Each test first calls start(), which seeds
 * Firebase (a new auth user, a Firestore user document and the "pagePost" post) and builds the
 * activity, keeping its controller. Tests that need more data, such as what's-new items,
 * categories or media rows, write it before or right after start(). idle() and frames() advance
 * the main looper between steps, and removePost deletes the shared post after every test.
 */
package app.camera.ui

import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import mobi.cylerix.photoweather.model.WhatsNewItem
import whatsnew.ui.WhatsNewDialogFragment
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
import mobi.cylerix.photoweather.features.social.model.SocialUser
import app.data.SaveMediaDetails
import entities.PictureDetailsEntity
import kotlinx.coroutines.runBlocking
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
    /**
     * Each of the ten rounds moves the main looper's clock 100 ms, so about one simulated second
     * in all. The 20 ms real sleep gives background threads time to post their results before the
     * next round runs them.
     */
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

    /** The drawer slides as frames are drawn. */
    private fun frames(view: android.view.View) = repeat(30) {
        // Thirty rounds of 50 ms, so 1.5 simulated seconds, long enough for an open or close to
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // The 1x1 bitmap is only a target so that draw() runs a frame pass over the whole window.
        // Its pixels are never read.
        view.rootView.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)))
    }

    /** Opens the drawer with the toolbar's menu button and taps [item]. */
    private fun openDrawerItem(view: DrawerLayout, item: Int) {
        // The toolbar's navigation button is found as its first ImageButton child. If the toolbar
        // has none, first() throws NoSuchElementException and the test fails here.
        val toolbar = view.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        frames(view)
        // Checked before choosing an item, so a failure points at the opening rather than at the
        // item's action.
        assertTrue(view.isDrawerOpen(GravityCompat.START))
        // performIdentifierAction runs the item as a tap would, through the menu's callback and so
        // the navigation view's listener. The flags value 0 asks for no special handling.
        view.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        frames(view)
    }

    /**
     * Deleting "pagePost" means the next test's start() writes it again from scratch. The feed
     * test relies on this when it expects that post and no other.
     */
    @After
    fun removePost() {
        Analytics.posts().document("pagePost").delete()
    }

    /**
     * The controller is lateinit and set only by start(). A test that calls start() twice keeps
     * the second activity's controller, and the lifecycle test drives it with pause, stop, start
     * and resume.
     */
    private lateinit var controller: org.robolectric.android.controller.ActivityController<MainActivity>

    private fun start(intent: android.content.Intent? = null): HomeFragment2 {
        // commit() writes synchronously, so the flag is stored before the activity is built and
        // reads its preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("on_boarding_top_user_benefits_dialog_done", true).commit()
        // The nanoTime in the address makes each call create a new account. Reading result at once
        // needs the Task to be complete already, or getResult throws IllegalStateException.
        val uid = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).createUserWithEmailAndPassword("me${System.nanoTime()}@page.test", "secret1").result.user!!.uid
        Analytics.users().document(uid).set(SocialUser(id = uid, displayName = "me$uid"))
        // The post's followersIds holds the new user's own id, and its timestamp is fixed at 5.
        Analytics.posts().document("pagePost").set(SocialPost(id = "pagePost", userId = uid, userName = "me", timestamp = 5L, followersIds = mutableListOf(uid)))
        // A null intent builds the activity with its default intent. setup() runs create, start,
        // postCreate, resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = controller.get()
        idle()
        // Both lookups use class-name tags. If either fragment is missing, the cast of null fails
        // with a NullPointerException-style error here.
        val main = activity.supportFragmentManager.findFragmentByTag(MainFragment::class.java.name) as MainFragment
        return main.childFragmentManager.findFragmentByTag(HomeFragment2::class.java.name) as HomeFragment2
    }

    @Test
    fun pageTwoShowsTheFeedWithPostsOfTheRun() {
        val home = start()
        val feed = home.childFragmentManager.findFragmentById(R.id.container) as PostsFragment
        val list = feed.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter's snapshot lists the document ids it currently holds. Exactly one id is
        // expected, so any leftover post from another test would fail this check.
        assertEquals(listOf("pagePost"), (list.adapter as SocialFeedAdapter).snapshot().items.map { it.document?.id })
    }

    @Test
    fun theDrawersSettingsItemOpensTheSettingsScreen() {
        val home = start()
        openDrawerItem(home.requireView() as DrawerLayout, R.id.nav_settings)
        // nextStartedActivity returns and removes the latest recorded intent, so each check reads
        // a fresh one.
        val started = shadowOf(home.requireActivity()).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun theDrawersInviteItemLaunchesTheInvitation() {
        val home = start()
        openDrawerItem(home.requireView() as DrawerLayout, R.id.nav_online_gallery)
        val started = shadowOf(home.requireActivity()).nextStartedActivity
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", started.action)
        assertEquals(home.getString(R.string.invitation_message), started.getStringExtra("com.google.android.gms.appinvite.MESSAGE"))
    }

    @Test
    fun theDrawersRateItemOpensTheAppsStorePage() {
        val home = start()
        openDrawerItem(home.requireView() as DrawerLayout, R.id.nav_rate)
        // The expected URI is built from the running package name, so it does not depend on a
        // fixed application id.
        assertEquals("market://details?id=" + home.requireContext().packageName, shadowOf(home.requireActivity()).nextStartedActivity.dataString)
    }

    /**
     * Only the type and id vary between pushes. The other PushResponse fields are fixed values the
     * tests never read back.
     */
    private fun pushFor(type: String, id: String) = android.content.Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        .putExtra("PushResponseExtra", notifications.scheduling.PushResponse("t", "m", "click", 1L, type, id))

    @Test
    fun aPushForAPostOpensThePostAndOneForACategoryItsPosts() {
        // The push intent goes to the activity at creation. The extra idle() lets the post load
        // before the detail fragment is looked up.
        val home = start(pushFor("post", "pagePost"))
        idle()
        val detail = home.childFragmentManager.findFragmentByTag(app.social.feed.PostDetailFragment::class.java.name) as app.social.feed.PostDetailFragment
        assertEquals("pagePost", detail.post.id)

        // The category document is written before the second start(), so it already exists when
        // that activity handles its push.
        Analytics.firestore().collection("ws_categories").document("cat1").set(mobi.cylerix.photoweather.features.social.model.SocialCategory().apply { id = "cat1"; name = "Rain" })
        // A second activity is built in the same test. Its HomeFragment2 is checked, not the first
        // one.
        val second = start(pushFor("category", "cat1"))
        idle()
        val posts = second.childFragmentManager.findFragmentById(R.id.container) as PostsFragment
        // The opened PostsFragment carries the category as a parcelable argument under "category".
        // Its id must match the pushed id.
        assertEquals("cat1", posts.requireArguments().getParcelable<mobi.cylerix.photoweather.features.social.model.SocialCategory>("category")!!.id)
    }

    @Test
    fun aPushForAProfileOpensTheProfile() {
        // The profile document exists before the push is handled.
        Analytics.users().document("other").set(SocialUser(id = "other", displayName = "Other"))
        val home = start(pushFor("profile", "other"))
        idle()
        assertTrue(home.childFragmentManager.findFragmentByTag(app.ui.ActivityHost::class.java.name) != null)
    }

    @Test
    fun theBarsShowBadgesForANewSnapshotAndAChangedCatalog() {
        // The stored "gone" set and the GLOBAL snapshot with timestamp 1700 are both written
        // before start(), so both bars can see them when they are first created.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefsOverlay", 0).edit().putStringSet("gone", setOf("old")).commit()
        Analytics.firestore().collection("ws_snapshots").document("GLOBAL").set(mapOf("timestamp" to 1700L))
        val home = start()
        val bar = home.requireView().findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.socialNavigationView)
        assertTrue(bar.getBadge(R.id.social_nav_overlays)!!.isVisible)
        val bottom = home.requireView().findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigationView)
        assertTrue(bottom.getBadge(R.id.notifications)!!.isVisible)
    }

    @Test
    fun aNewWhatsNewPostShowsTheDrawersDotAndTheItemOpensThePosts() {
        val posts = FirebaseDatabase.getInstance().reference
        // The items are written with priorities 1.0 and 5.0. Keys post-0 and post-1 give the order
        // the dialog is expected to list them in.
        posts.child("post-0").setValue(WhatsNewItem("Older", "Before", "", 1L), 1.0)
        posts.child("post-1").setValue(WhatsNewItem("Title", "Message", "", 5L), 5.0)
        val home = start()
        val view = home.requireView() as DrawerLayout
        val bubble = view.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.action_news).actionView!!.findViewById<TextView>(R.id.bubble)
        assertEquals(View.VISIBLE, bubble.visibility)

        openDrawerItem(view, R.id.action_news)
        idle()
        assertEquals(View.GONE, bubble.visibility)
        // Opening the news stores the newest key, post-1, as the last one seen. That stored key is
        // what hides the dot.
        assertEquals("post-1", PreferenceManager.getDefaultSharedPreferences(view.context).getString("lastKeyOnClient", null))
        val dialog = home.childFragmentManager.findFragmentByTag(WhatsNewDialogFragment::class.java.name) as WhatsNewDialogFragment
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Passing 0 to measure() gives UNSPECIFIED specs. Laying out at 1080x4000 gives the list
        // room to bind a holder for every item, so findViewHolderForAdapterPosition does not
        // return null.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        assertEquals(listOf("Older", "Title"), (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.title).text.toString() })
    }

    /** The app left and opened again (page 2 stopped and started): a what's-new post made after that still shows the dot. */
    @Test
    fun aWhatsNewPostAfterTheAppWasLeftAndOpenedAgainShowsTheDot() {
        val posts = FirebaseDatabase.getInstance().reference
        posts.child("post-1").setValue(WhatsNewItem("Title", "Message", "", 5L), 5.0)
        val home = start()
        val view = home.requireView() as DrawerLayout
        openDrawerItem(view, R.id.action_news)
        // The activity is stopped and started again but never destroyed, so the drawer view
        // captured before this call is the same one checked afterwards.
        controller.pause().stop().start().resume()
        idle()
        val bubble = view.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.action_news).actionView!!.findViewById<TextView>(R.id.bubble)
        assertEquals(View.GONE, bubble.visibility)
        // post-2, with priority 9.0, is newer than the key stored when the news item was opened,
        // so the dot is expected back.
        posts.child("post-2").setValue(WhatsNewItem("Later", "Message", "", 9L), 9.0)
        idle()
        assertEquals(View.VISIBLE, bubble.visibility)
    }

    @Test
    fun theDrawersSupportItemWritesToSupportAndItsLanguageChoiceOpensThePrivacyPage() {
        val home = start()
        val view = home.requireView() as DrawerLayout
        openDrawerItem(view, R.id.nav_support)
        val mail = shadowOf(home.requireActivity()).nextStartedActivity
        assertEquals("mailto:support@mail.example", mail.dataString)

        openDrawerItem(view, R.id.nav_language)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The click picks the second row of the language dialog's list, with position 1 and id 1.
        dialog.listView.performItemClick(dialog.listView.getChildAt(1), 1, 1)
        frames(view)
        // The language choice ends in a started activity whose data is the privacy page's URL.
        assertEquals("http://company.example/priv/priv.html", shadowOf(home.requireActivity()).nextStartedActivity.dataString)
    }

    /** One's own profile, then its calendar tab. */
    private fun openCalendar(home: HomeFragment2): app.journal.PlacesFragment {
        // Tapping the profile tab opens one's own profile under the ActivityHost tag.
        home.requireView().findViewById<View>(R.id.social_nav_profile).performClick()
        idle()
        val profile = home.childFragmentManager.findFragmentByTag(app.ui.ActivityHost::class.java.name)!!
        // Tab index 1 is the calendar. Selecting it swaps the profile container's fragment for a
        // PlacesFragment.
        profile.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        idle()
        return home.childFragmentManager.findFragmentById(R.id.social_profile_container) as app.journal.PlacesFragment
    }

    @Test
    fun theOwnProfilesCalendarTabShowsTheDayOfASavedPhoto() {
        val home = start()
        runBlocking {
            // SaveMediaDetails is invoked as a function call inside runBlocking, so the row is
            // stored before the calendar opens. The timestamp is two days back: 2 × 86,400,000 ms
            // = 172,800,000 ms before now.
            SaveMediaDetails(home.mediaRepository, PictureDetailsEntity(path = "/photos/day.jpg", width = 40, height = 30,
                latitude = 0.0, longitude = 0.0, timestamp = java.util.Date(System.currentTimeMillis() - 2 * 86_400_000L), mimeType = "image/jpeg"))()
        }
        val calendar = openCalendar(home)
        // Only day cells (DateValueF) that carry a label are kept. That label is expected to be
        // the saved photo's path.
        assertEquals(listOf("/photos/day.jpg"), calendar.adapter!!.items.filterIsInstance<datemodel.DateValueF>().mapNotNull { it.label })
    }

    @Test
    fun aJournalDayWithoutAPhotoAsksForThePhotosThenPicksOneForTheEditor() {
        val home = start()
        val calendar = openCalendar(home)
        val list = calendar.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        // The index picks the first day cell with no photo. If no such cell exists, indexOfFirst
        // gives -1, no holder is found and the !! below throws.
        val day = calendar.adapter!!.items.indexOfFirst { it is datemodel.DateValueF && it.label == null }
        list.findViewHolderForAdapterPosition(day)!!.itemView.performClick()
        // never asked before: the prompt, not the settings dialog; allowing it opens the picker
        val request = shadowOf(home.requireActivity()).lastRequestedPermission
        assertEquals(1251, request.requestCode)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        // An IntArray of zeros is all PERMISSION_GRANTED, so the activity sees every requested
        // permission allowed.
        home.requireActivity().onRequestPermissionsResult(1251, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        // This reads the picker intent the grant started for a result. The same intent is used
        // below to deliver the picked file.
        val picker = shadowOf(home.requireActivity()).nextStartedActivityForResult
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, picker.intent.action)

        val photo = java.io.File(home.requireContext().cacheDir, "picked.jpg")
        // An 8x8 JPEG at quality 90 is enough for a readable image file.
        photo.outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        // receiveResult matches the picker's intent and delivers RESULT_OK with the file's Uri as
        // the intent data.
        shadowOf(home.requireActivity()).receiveResult(picker.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(photo)))
        idle()
        assertEquals(android.net.Uri.fromFile(photo).toString(), home.editorViewModel.photoUri)
    }

    @Test
    fun aStorageGrantImportsThePhotoFolderIntoTheCalendar() {
        // The provider is registered under the "media" authority, so MediaStore queries and
        // inserts reach it.
        Robolectric.setupContentProvider(robodevice.MediaStoreProvider::class.java, "media")
        val home = start()
        val resolver = home.requireContext().contentResolver
        val photo = resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, android.content.ContentValues().apply {
            put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, "old.jpg")
            put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            // The row is placed in the folder under Pictures that MediaStoreHelper reports as its
            // legacy one.
            put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/" + app.media.store.MediaStoreHelper.legacyFolder)
        })!!
        val perms = arrayOf("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.ACCESS_MEDIA_LOCATION", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        // Request code 1252 with every grant set to 0 reports all four media permissions allowed.
        home.requireActivity().onRequestPermissionsResult(1252, perms, IntArray(perms.size))
        // At most 50 rounds. The first five always idle; after that, idling continues only while
        // the progress bar is visible. For example, if the import hides the bar during round 8,
        // rounds 8 through 49 do nothing.
        repeat(50) { if (home.binding!!.progressBar.visibility == View.VISIBLE || it < 5) idle() }
        val calendar = openCalendar(home)
        assertEquals(listOf(photo.toString()), calendar.adapter!!.items.filterIsInstance<datemodel.DateValueF>().mapNotNull { it.label })
    }

    @Test
    fun theCalendarsSignInButtonOpensTheSignInWall() {
        val home = start()
        val calendar = openCalendar(home)
        // The user is signed out in Firebase, the repository's current user is cleared, and the
        // calendar reloads, so it is rebuilt in the signed-out state that shows the action button.
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signOut()
        home.userManagerRepository.currentUser = null
        calendar.loadData()
        idle()
        val list = calendar.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        // findViewById returns the first matching descendant, so this is the first row that has
        // that button.
        list.findViewById<View>(R.id.journal_action_button).performClick()
        idle()
        // The sign-in wall is looked up on the activity's fragment manager, not on the page's own.
        assertTrue(home.requireActivity().supportFragmentManager.findFragmentByTag(app.ui.SocialLoginDialog::class.java.name) != null)
    }

    @Test
    fun theProfilesGalleryTabShowsTheUsersPhotos() {
        val home = start()
        runBlocking {
            SaveMediaDetails(home.mediaRepository, PictureDetailsEntity(path = "/photos/mine.jpg", width = 40, height = 30,
                latitude = 0.0, longitude = 0.0, timestamp = java.util.Date(), mimeType = "image/jpeg"))()
        }
        home.requireView().findViewById<View>(R.id.social_nav_profile).performClick()
        idle()
        // Opening the profile without choosing a tab shows the gallery, tab 0, in the profile
        // container.
        val gallery = home.childFragmentManager.findFragmentById(R.id.social_profile_container) as app.ui2.GalleryFragment
        assertEquals(listOf("/photos/mine.jpg"), (gallery.recyclerView!!.adapter as app.ui2.GalleryFragment.Adapter).items.map { it.path })
    }

    /** Page 2 as a user finds it after the start: the toolbar's title, the drawer's sign-out item, the premium offer, the Overlays tab. */
    @Test
    fun pageTwosTitleDrawerPremiumButtonAndOverlaysTab() {
        val home = start()
        val view = home.requireView() as DrawerLayout
        assertEquals("Feed", view.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        // The item with id action_premium is expected to carry the "Sign out" title.
        assertEquals("Sign out", view.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.action_premium).title)
        view.findViewById<View>(R.id.button_premium).performClick()
        idle()
        // Tapping the premium button is expected to show an ErrorDialogFragment under its
        // class-name tag.
        assertTrue(home.childFragmentManager.findFragmentByTag(ErrorDialogFragment::class.java.name) is ErrorDialogFragment)
        view.findViewById<View>(R.id.social_nav_overlays).performClick()
        idle()
        val catalog = home.childFragmentManager.findFragmentById(R.id.container) as app.workspace.SkinCatalogFragment
        // The catalog opened from the Overlays tab is told by its "social" argument that it runs
        // inside page 2.
        assertTrue(catalog.requireArguments().getBoolean("social"))
    }

    @Test
    fun aPostFromThePhotoDetailsEndsOnTheFeed() {
        val home = start()
        val activity = home.requireActivity()
        home.requireView().findViewById<View>(R.id.social_nav_explore).performClick()
        home.requireView().findViewById<View>(R.id.home_fab).performClick()
        idle()
        // as the photo details close after a post: page 2 is asked for, then the result (1548, OK) comes
        org.greenrobot.eventbus.EventBus.getDefault().post(events.ModeEvent(events.CaptureMode.SOCIAL, true))
        (activity as ee.ActivityResultListener).onDialogResult(1548, android.app.Activity.RESULT_OK, android.os.Bundle())
        idle()
        val main = activity.supportFragmentManager.findFragmentByTag(MainFragment::class.java.name) as MainFragment
        val page = main.childFragmentManager.findFragmentByTag(HomeFragment2::class.java.name) as HomeFragment2
        // The page is looked up again through MainFragment, so the check is on whichever
        // HomeFragment2 is current after the switch back.
        assertTrue(page.childFragmentManager.findFragmentById(R.id.container) is PostsFragment)
    }

    @Test
    fun theHomeButtonShowsTheCameraPage() {
        val home = start()
        // The page's parent is expected to be MainFragment. The switch is checked in that
        // fragment's mainContent container.
        val main = home.parentFragment as MainFragment
        home.requireView().findViewById<View>(R.id.home_fab).performClick()
        idle()
        // page 0 without a location permission: the permission screen in the camera's place
        assertTrue(main.childFragmentManager.findFragmentById(R.id.mainContent) is screens.LocationPermissionFragment)
    }

    /** A toggle built without an owner (kind 0) follows the drawer as it opens, closes and settles. */
    @Test
    fun aToggleWithoutAnOwnerFollowsTheDrawer() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val drawer = DrawerLayout(activity)
        // The helper gets a null third argument, the owner. SettingsActivity only provides a
        // context to host the plain DrawerLayout.
        val toggle = app.ui.DrawerToggleHelper(activity, drawer, null)
        toggle.onDrawerOpened(drawer)
        // Opening sets the arrow fully to progress 1. A delta of 0 requires the exact value.
        assertEquals(1f, toggle.arrowDrawable.progress, 0f)
        toggle.onDrawerClosed(drawer)
        // Progress is checked only after both the close and the settle to STATE_IDLE, and it must
        // be exactly 0.
        toggle.onDrawerStateChanged(DrawerLayout.STATE_IDLE)
        assertEquals(0f, toggle.arrowDrawable.progress, 0f)
    }
}
