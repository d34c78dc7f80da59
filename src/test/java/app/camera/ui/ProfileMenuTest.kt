/*
 * Drives MainActivity under Robolectric with a signed-in test account and seeded user, comment and
 * post documents, then exercises HomeFragment2's toolbar and drawer menus through their menu ids.
 * The private helpers find a fragment anywhere in the nested fragment tree, lay out a RecyclerView
 * so its rows exist, and read a user's hidden list back from the users collection. The first test
 * walks one order, and each step relies on the state the earlier steps leave: post detail, then
 * the profile opened from the feed row, gallery, places, hide, reopen, unhide and report.
 * removeDocuments deletes the fixed-id documents after each test.
 */
package app.camera.ui

import android.app.AlertDialog
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.data.Analytics
import app.social.feed.PostsFragment
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import launcher.idle
import android.widget.TextView
import mirinor.ReportUserDialogFragment
import mirinor.UserCommentsFragment
import mobi.cylerix.photoweather.features.social.model.PostComment
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog

/** HomeFragment2's toolbar menu on another user's profile, as a super user sees it. */
@RunWith(RobolectricTestRunner::class)
class ProfileMenuTest {

    /**
     * Depth-first search: each fragment of the manager is returned if it is an instance of type,
     * otherwise its own child manager is searched. firstNotNullOfOrNull stops at the first match
     * and yields null when no fragment at any depth matches.
     */
    private fun find(manager: FragmentManager, type: Class<*>): Fragment? = manager.fragments.firstNotNullOfOrNull {
        if (type.isInstance(it)) it else find(it.childFragmentManager, type)
    }

    /**
     * Reads the user document and maps it to SocialUser. The !! make the test fail at once if the
     * read has no result or the document is missing.
     */
    private fun hidden(id: String) = Analytics.users().document(id).get().result!!.toObject(SocialUser::class.java)!!.hiddenUsersIds

    /**
     * RecyclerView creates child views only after measure and layout. The exact 1000×2000 spec
     * gives it room for the rows that the assertions read by child index.
     */
    private fun layout(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
    }

    /**
     * Runs after each test and deletes the documents with fixed ids, so the next run writes them
     * into the same empty slots.
     */
    @After
    fun removeDocuments() {
        Analytics.posts().document("menuPost").delete()
        Analytics.users().document("menuBob").delete()
        listOf("c1", "c2", "c3").forEach { Analytics.comments().document(it).delete() }
    }

    @Test
    fun superUserReadsAUsersCommentsHidesAndUnhidesThemAndReportsThem() {
        // Stores the flag under that onboarding key before the activity starts. commit() writes
        // synchronously, unlike apply().
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("on_boarding_top_user_benefits_dialog_done", true).commit()
        // System.nanoTime() makes the email unique per run, so account creation does not collide
        // with an account from an earlier run.
        val uid = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).createUserWithEmailAndPassword("su${System.nanoTime()}@menu.test", "secret1").result.user!!.uid
        // The signed-in user's document carries superUser = true, which is the viewer this test
        // checks the menus for.
        Analytics.users().document(uid).set(SocialUser(id = uid, displayName = "su", superUser = true))
        val bob = SocialUser(id = "menuBob", displayName = "Bob")
        Analytics.users().document("menuBob").set(bob)
        // menuBob gets two comments, with timestamps 1 and 2, and c3 belongs to the super user.
        // The places list must show only menuBob's two comments, with the higher timestamp first.
        Analytics.comments().document("c1").set(PostComment(id = "c1", commentUserId = "menuBob", userName = "Bob", comment = "first", timestamp = 1L))
        Analytics.comments().document("c2").set(PostComment(id = "c2", commentUserId = "menuBob", userName = "Bob", comment = "second", timestamp = 2L))
        Analytics.comments().document("c3").set(PostComment(id = "c3", commentUserId = uid, userName = "su", comment = "mine", timestamp = 3L))
        // The post lists the super user as a follower. Its feed row is the child 0 tapped below to
        // open menuBob's profile.
        Analytics.posts().document("menuPost").set(SocialPost(id = "menuPost", userId = "menuBob", userName = "Bob", timestamp = 5L, followersIds = mutableListOf(uid)))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // Back to the app: MainActivity listens to the signed-in user's document from onStart.
        val activity = controller.pause().stop().restart().start().resume().get()
        idle()
        // Both fragments sit inside nested managers, so find walks the child managers rather than
        // using a single findFragmentByTag.
        val home = find(activity.supportFragmentManager, HomeFragment2::class.java) as HomeFragment2
        val feed = find(activity.supportFragmentManager, PostsFragment::class.java)!!
        // The feed's super-user post menu: the detail view of the post.
        org.greenrobot.eventbus.EventBus.getDefault().post(events.PostContextMenuEvent(SocialPost(id = "menuPost", userId = "menuBob", latitude = 48.5), R.id.postMenuTemperatureDetails, 0))
        idle()
        val postDetail = ShadowAlertDialog.getLatestDialog() as app.ui.SocialDetailDialog
        assertEquals(listOf("menuPost", "48.5"), listOf(R.id.detail_id_text, R.id.detail_latitude_text).map { postDetail.findViewById<TextView>(it)!!.text.toString() })
        postDetail.dismiss()
        val list = feed.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        layout(list)
        // Tapping the profile name on the first feed row opens menuBob's profile in HomeFragment2,
        // which sets up the toolbar menu checked next.
        list.getChildAt(0).findViewById<View>(R.id.profileName).performClick()
        idle()
        val menu = home.binding!!.toolbar.menu
        // Expected visibility on another user's profile as a super user: the first four items are
        // shown, and unhide is hidden because menuBob is not in the hidden list yet.
        assertEquals(listOf(true, true, true, true, false), listOf(R.id.action_gallery, R.id.action_places, R.id.action_visit_profile, R.id.action_follow, R.id.action_unhide_user).map { menu.findItem(it).isVisible })

        // Gallery: the detail view of Bob; a row's tap copies its value.
        menu.performIdentifierAction(R.id.action_gallery, 0)
        idle()
        val detail = ShadowAlertDialog.getLatestDialog() as app.ui.SocialDetailDialog
        // For a user with no ban, the ban expiry row shows its text with -1 in parentheses.
        assertEquals("Not banned (-1)", detail.findViewById<TextView>(R.id.detail_ban_expiry_text)!!.text.toString())
        // A tap on the user id row copies its value, so the clipboard's first item must then be
        // menuBob's id.
        detail.findViewById<View>(R.id.detail_user_id_row)!!.performClick()
        val clipboard = activity.getSystemService(android.content.ClipboardManager::class.java)
        assertEquals("menuBob", clipboard.primaryClip!!.getItemAt(0).text.toString())
        detail.findViewById<View>(R.id.detail_close)!!.performClick()
        assertEquals(false, detail.isShowing)

        // Places: Bob's comments, newest first.
        menu.performIdentifierAction(R.id.action_places, 0)
        idle()
        // UserCommentsFragment is added to home's child manager, with its class name as the tag.
        val comments = home.childFragmentManager.findFragmentByTag(UserCommentsFragment::class.java.name) as UserCommentsFragment
        val rows = comments.requireView().findViewById<RecyclerView>(R.id.recyclerView).also { layout(it) }
        // Reads commentText of each laid-out row in order. c3 belongs to the super user and must
        // be absent.
        assertEquals(listOf("second", "first"), (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.commentText).text.toString() })
        comments.dismiss()
        idle()

        // Hide: a confirmation, then Bob's id in the super user's hidden list and the feed tab.
        menu.performIdentifierAction(R.id.action_follow, 0)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // After the confirmation's positive button, the super user's hiddenUsersIds holds only
        // menuBob, and HomeFragment2 has switched its selected tab to the home feed.
        assertEquals(listOf("menuBob"), hidden(uid))
        assertEquals(R.id.social_nav_home, home.dataViewModel.selectedTabId)

        // Bob's profile again: only unhide is offered, and it writes at once.
        home.navigation.openProfile(bob, home.userManagerRepository.currentUser, false)
        idle()
        assertEquals(listOf(false, false, true), listOf(R.id.action_visit_profile, R.id.action_follow, R.id.action_unhide_user).map { menu.findItem(it).isVisible })
        // Unhide writes with no confirmation dialog, so idle() alone is enough before the list is
        // read back.
        menu.performIdentifierAction(R.id.action_unhide_user, 0)
        idle()
        assertEquals(emptyList<String>(), hidden(uid))

        // The visit-profile item ends with ReportUserDialogFragment added to home's child manager
        // under its class name.
        menu.performIdentifierAction(R.id.action_visit_profile, 0)
        idle()
        assertEquals(true, (home.childFragmentManager.findFragmentByTag(ReportUserDialogFragment::class.java.name) as ReportUserDialogFragment).isAdded)
    }

    @Test
    fun theDrawersSignOutItemAsksFirstThenSignsOut() {
        // This test needs the same onboarding flag and a user document with a non-empty
        // messagingToken, so that clearing the token on sign-out can be seen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("on_boarding_top_user_benefits_dialog_done", true).commit()
        val auth = FirebaseAuth.getInstance(FirebaseApp.getInstance("social"))
        val uid = auth.createUserWithEmailAndPassword("out${System.nanoTime()}@menu.test", "secret1").result.user!!.uid
        Analytics.users().document(uid).set(SocialUser(id = uid, displayName = "out", messagingToken = "token"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val home = find(activity.supportFragmentManager, HomeFragment2::class.java) as HomeFragment2
        // In this test the drawer item with id action_premium acts as sign-out, and it shows a
        // confirmation first.
        home.binding!!.navView.menu.performIdentifierAction(R.id.action_premium, 0)
        idle()
        val confirm = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals("Did you know?", org.robolectric.Shadows.shadowOf(confirm).title.toString())
        // Before the positive button is pressed, the account is still signed in.
        assertEquals(uid, auth.currentUser?.uid)
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // After confirming, auth has no current user, and the stored messagingToken has been
        // overwritten with an empty string.
        assertEquals(null, auth.currentUser)
        assertEquals("", Analytics.users().document(uid).get().result!!.getString("messagingToken"))
    }
}
