/*
 * Robolectric tests that start the real MainActivity and walk through the social profile flows. A
 * profile is opened from a feed row; the tests then follow and unfollow, view the followers list
 * and view badges. They also edit a user's picture, name, bio and privacy, delete the account, and
 * reopen the sign-in wall. Each test seeds Firestore documents through Analytics and marks the
 * onboarding preference done. It creates a user on the "social" Firebase app before building the
 * activity. find searches nested fragment managers, and rows forces a layout so RecyclerView
 * children exist without a window. @After removes the documents with fixed ids.
 */
package app.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.data.Analytics
import app.social.feed.PostsFragment
import mirinor.BadgesFragment
import mirinor.MiriNorFragment
import mobi.cylerix.photoweather.features.social.model.BadgeData
import mobi.cylerix.photoweather.features.social.model.BadgesCategory
import mobi.cylerix.photoweather.features.social.model.UserBadge
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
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
import org.robolectric.Shadows.shadowOf
import launcher.idle

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * Depth-first search. At each level it returns the first fragment of the wanted type,
     * otherwise it searches that fragment's child manager. It yields null when nothing matches.
     * This is how fragments nested under parent fragments are reached.
     */
    private fun find(manager: FragmentManager, type: Class<*>): Fragment? = manager.fragments.firstNotNullOfOrNull {
        if (type.isInstance(it)) it else find(it.childFragmentManager, type)
    }

    /**
     * Reads a user document back as SocialUser; the !! calls throw if the document or its mapping
     * is missing.
     */
    private fun user(id: String) = Analytics.users().document(id).get().result!!.toObject(SocialUser::class.java)!!

    private fun rows(list: RecyclerView): List<View> {
        // An exact 1000×2000 measure and layout make RecyclerView create and bind its rows. Only
        // rows that fit in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @After
    fun removeDocuments() {
        // User documents named by a uid are not listed here, because the uid changes each run. The
        // username document moved by the edit test is deleted inside that test.
        Analytics.posts().document("profilePost").delete()
        Analytics.users().document("profileBob").delete()
        Analytics.posts().document("ownPost").delete()
    }

    @Test
    fun profileOpensFromTheFeedWithTheUsersPostsAndFollowChangesBothLists() {
        // The preference is written before MainActivity is built, so its startup reads the
        // onboarding step as done.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("on_boarding_top_user_benefits_dialog_done", true).commit()
        val uid = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).createUserWithEmailAndPassword("me${System.nanoTime()}@profile.test", "secret1").result.user!!.uid
        Analytics.users().document(uid).set(SocialUser(id = uid, displayName = "me"))
        Analytics.users().document("profileBob").set(SocialUser(id = "profileBob", displayName = "Bob"))
        Analytics.posts().document("profilePost").set(SocialPost(id = "profilePost", userId = "profileBob", userName = "Bob", timestamp = 5L, followersIds = mutableListOf(uid, "FEATURED")))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()

        val feed = find(activity.supportFragmentManager, PostsFragment::class.java)!!
        // Row 0 is Bob's post; clicking its author name opens his profile.
        rows(feed.requireView().findViewById(R.id.recyclerView))[0].findViewById<View>(R.id.profileName).performClick()
        idle()
        val profile = find(activity.supportFragmentManager, ActivityHost::class.java) as ActivityHost
        val view = profile.requireView()
        assertEquals("1", view.findViewById<TextView>(R.id.postsCount).text.toString())
        // The profile's post list sits in social_profile_container of the profile's parent
        // fragment, not in the profile's own child manager.
        val posts = profile.requireParentFragment().childFragmentManager.findFragmentById(R.id.social_profile_container) as PostsFragment
        assertEquals(1, rows(posts.requireView().findViewById(R.id.recyclerView)).size)

        // On someone else's profile, followButton writes both sides: Bob's followersIds gets the
        // uid, the user's followingIds gets "profileBob", and the counter shows 1.
        view.findViewById<View>(R.id.followButton).performClick()
        idle()
        assertEquals(listOf(uid), user("profileBob").followersIds)
        assertEquals(listOf("profileBob"), user(uid).followingIds)
        assertEquals("1", view.findViewById<TextView>(R.id.followersCount).text.toString())

        // Tapping the followers count opens FollowListFragment, whose single row is the follower's
        // display name "me".
        view.findViewById<View>(R.id.followersCount).performClick()
        idle()
        val followers = find(activity.supportFragmentManager, FollowListFragment::class.java) as FollowListFragment
        val names = rows(followers.requireView().findViewById(R.id.recyclerView)).map { it.findViewById<TextView>(R.id.userName).text.toString() }
        assertEquals(listOf("me"), names)
        followers.dismiss()
        idle()

        // A second click undoes the follow; both lists end up empty rather than absent.
        view.findViewById<View>(R.id.followButton).performClick()
        idle()
        assertEquals(emptyList<String>(), user("profileBob").followersIds)
        assertEquals(emptyList<String>(), user(uid).followingIds)
    }

    @Test
    fun ownProfileListsBadgesEditSavesPictureNameBioPrivacyAndMovesTheUsernameAndDeletesTheAccount() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("on_boarding_top_user_benefits_dialog_done", true).commit()
        val uid = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).createUserWithEmailAndPassword("ann${System.nanoTime()}@profile.test", "secret1").result.user!!.uid
        // The user already holds the "snow" badge, awarded at 5000. The displayName also has a
        // matching usernames document pointing to the uid.
        Analytics.users().document(uid).set(SocialUser(id = uid, displayName = "ann$uid", badges = hashMapOf("snow" to UserBadge("snow", 5000L))))
        Analytics.usernames().document("ann$uid").set(mapOf("id" to uid))
        Analytics.posts().document("ownPost").set(SocialPost(id = "ownPost", userId = uid, userName = "ann", timestamp = 5L, followersIds = mutableListOf(uid)))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val feed = find(activity.supportFragmentManager, PostsFragment::class.java)!!
        rows(feed.requireView().findViewById(R.id.recyclerView))[0].findViewById<View>(R.id.profileName).performClick()
        idle()
        val profile = find(activity.supportFragmentManager, ActivityHost::class.java) as ActivityHost
        // Unpaid, one's own profile offers premium: its button opens the premium offer.
        profile.requireView().findViewById<View>(R.id.premiumButton).performClick()
        idle()
        (find(activity.supportFragmentManager, app.camera.ui.ErrorDialogFragment::class.java) as app.camera.ui.ErrorDialogFragment).dismiss()
        // Categories and badges are added to the profile's repository after it has loaded and
        // before badgesMore is clicked, so the badges list includes them.
        profile.badgesRepository.badgesData.categories.add(BadgesCategory("winter", "Winter"))
        profile.badgesRepository.badgesData.badges.addAll(listOf(BadgeData(id = "snow", name = "Snowman", categoryId = "winter"), BadgeData(id = "ice", name = "Icicle", categoryId = "winter")))
        profile.requireView().findViewById<View>(R.id.badgesMore).performClick()
        idle()
        val badges = find(activity.supportFragmentManager, BadgesFragment::class.java) as BadgesFragment
        // The title shows 1/2 because the user holds one of the two badges in the winter category.
        assertEquals("Badges (1/2)", badges.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        val cards = rows(badges.requireView().findViewById(R.id.grid))
        assertEquals(listOf("Snowman", "Icicle"), cards.map { it.findViewById<TextView>(R.id.name).text.toString() })
        // Opening the list sets the claim mark to the newest award.
        assertEquals(5000L, user(uid).lastBadgeClaim)
        cards[0].performClick()
        idle()
        (find(activity.supportFragmentManager, MiriNorFragment::class.java) as MiriNorFragment).dismiss()
        badges.dismiss()
        idle()
        // On one's own profile the same followButton opens EditProfileDialog instead of following.
        profile.requireView().findViewById<View>(R.id.followButton).performClick()
        idle()

        val editor = find(activity.supportFragmentManager, EditProfileDialog::class.java) as EditProfileDialog
        val form = editor.requireView()
        // A new picture: the media permission, the picker's answer, then the upload on save.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        form.findViewById<View>(R.id.avatar).performClick()
        idle()
        val picture = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "picked.jpg")
        // A real 300×300 JPEG is written, so the URI returned from the picker points to a readable
        // image for the upload.
        picture.outputStream().use { android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(android.content.Intent.ACTION_PICK, pick.intent.action)
        // The pick intent's result comes back as RESULT_OK with the file URI, as a picker would
        // return it.
        shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(picture)))
        idle()
        form.findViewById<android.widget.EditText>(R.id.nameInput).setText("bea$uid")
        form.findViewById<android.widget.EditText>(R.id.bioInput).setText("Clouds mostly")
        form.findViewById<View>(R.id.privateSwitch).performClick()
        form.findViewById<androidx.appcompat.widget.Toolbar>(R.id.editProfileToolbar).menu.performIdentifierAction(R.id.saveProfile, 0)
        idle()
        val saved = user(uid)
        // searchName is the lowercased displayName, and one privateSwitch click turns private to
        // true.
        assertEquals(listOf("bea$uid", "bea$uid".lowercase(), "Clouds mostly", true), listOf(saved.displayName, saved.searchName, saved.bio, saved.`private`))
        assertEquals(true, saved.photoUrl!!.contains("userFiles/$uid/profile_"))
        // The username moves: the old usernames document is deleted and the new one maps to the
        // uid. The editor closes after saving.
        assertEquals(false, Analytics.usernames().document("ann$uid").get().result!!.exists())
        assertEquals(uid, Analytics.usernames().document("bea$uid").get().result!!.getString("id"))
        assertEquals(false, editor.isAdded)
        Analytics.usernames().document("bea$uid").delete()

        // Delete account: the confirmation's button unlocks after its countdown.
        profile.requireView().findViewById<View>(R.id.followButton).performClick()
        idle()
        (find(activity.supportFragmentManager, EditProfileDialog::class.java) as EditProfileDialog).requireView()
            .findViewById<androidx.appcompat.widget.Toolbar>(R.id.editProfileToolbar).menu.performIdentifierAction(R.id.deleteAccount, 0)
        val confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        // The positive button starts disabled; advancing the main looper by 11 seconds passes its
        // countdown and enables it.
        assertEquals(false, confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11))
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming deletes the user document, signs out of the "social" app and finishes the
        // activity.
        assertEquals(false, Analytics.users().document(uid).get().result!!.exists())
        assertEquals(null, FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser)
        assertEquals(true, activity.isFinishing)
    }

    @Test
    fun aRepeatableEventBadgeShowsInTheSeasonalSection() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The BadgesManager is taken from the application's generated AppComponent provider rather
        // than from a profile fragment.
        val repo = ((activity.application as dagger.hilt.internal.GeneratedComponentManager<*>).generatedComponent() as app.di.AppComponent).badgesManagerProvider.get() as app.premium.BadgesManager
        repo.badgesData.categories.add(BadgesCategory("year", "Year"))
        // The badge is an event with a repeat window spanning the whole year, so it is in season
        // on any day the test runs.
        repo.badgesData.badges.add(BadgeData(id = "allYear", name = "All year", categoryId = "year", isEvent = true, isRepeatable = true, repeatFrom = "1.1", repeatUntil = "31.12"))
        // BadgesFragment reads the profile's user from the "socialUser" argument.
        val badges = BadgesFragment().apply { arguments = android.os.Bundle().apply { putParcelable("socialUser", SocialUser(id = "me")) } }
        badges.show(activity.supportFragmentManager, null)
        idle()
        val section = badges.requireView().findViewById<android.widget.LinearLayout>(R.id.container).getChildAt(0)
        // The first section in the container is titled "Seasonal events", which holds the
        // repeatable event badge.
        assertEquals("Seasonal events", section?.findViewById<TextView>(R.id.title)?.text.toString())
    }

    @Test
    fun anActionThatNeedsASignedInUserOpensTheSignInWall() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("on_boarding_top_user_benefits_dialog_done", true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        (activity.supportFragmentManager.findFragmentByTag(SocialLoginDialog::class.java.name) as SocialLoginDialog).dismiss()
        idle()
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag(SocialLoginDialog::class.java.name))
        org.greenrobot.eventbus.EventBus.getDefault().post(events.LoginRequiredEvent())
        idle()
        // Posting LoginRequiredEvent on the default EventBus shows the dialog again under the same
        // tag.
        assertEquals(true, (activity.supportFragmentManager.findFragmentByTag(SocialLoginDialog::class.java.name) as SocialLoginDialog).isAdded)
    }
}
