/*
 * Publishes a photo end to end under Robolectric with native graphics. A JPEG is written into a
 * test MediaStore provider, and its place and weather details are saved with SaveMediaDetails. The
 * image details dialog's cloud button then opens EditPostDialogFragment, whose OK button uploads
 * the post. PostingHost plays the main activity's part: it provides FeedTestApp's component for
 * injection, opens post details under the tag "detail", and hands dialog results to the added
 * fragments. The tests follow the post through the feed, the detail's comments and likes, the
 * owner's edit and delete menu items, and a banned user's refusal.
 */
package app.social.feed

import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.EditText
import badge.share.TagEditor
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.data.Analytics
import app.data.SaveMediaDetails
import app.di.ApplicationComponent
import app.media.store.MediaStoreHelper
import app.ui.ImageInfoDialogFragment
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dagger.hilt.internal.GeneratedComponentManager
import ee.ActivityResultListener
import entities.PictureDetailsEntity
import entities.WeatherDataCurrentEntity
import events.PostContextMenuEvent
import geo.simpleOSMArea
import java.io.File
import java.util.Date
import kotlinx.coroutines.runBlocking
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.PostComment
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import robodevice.MediaStoreProvider

/** The main activity's part: every added fragment that takes results gets a dialog's result, as MainActivity hands it on. */
class PostingHost : FragmentActivity(), GeneratedComponentManager<Any>, ActivityResultListener, prompts.BaseActivity {
    /**
     * Hilt's generated-component lookup finds the test application's component through this
     * method.
     */
    override fun generatedComponent(): Any = (application as FeedTestApp).component

    /**
     * Details open under the tag "detail", which the tests look up.
     */
    override fun showPost(post: SocialPost) = PostFragmentFactory.newInstance(0, post, -1).show(supportFragmentManager, "detail")

    override fun showUserProfile(snapshot: com.google.firebase.firestore.DocumentSnapshot) {}

    /**
     * Only fragments added directly to supportFragmentManager that implement
     * ActivityResultListener receive the result; child fragments are not reached from here.
     */
    override fun onPromptResult(requestCode: Int, resultCode: Int, data: Bundle?) =
        supportFragmentManager.fragments.filterIsInstance<ActivityResultListener>().forEach { it.onDialogResult(requestCode, resultCode, data) }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = FeedTestApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PostingTest {
    private val app get() = RuntimeEnvironment.getApplication() as FeedTestApp

    /**
     * Forty rounds of draining, with 20 ms sleeps between them, give about 0.8 s for background
     * work to post its callbacks back; a single drain could run before they arrive.
     */
    private fun idle() = repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    /** A photo in the media store with the details that the editor saves beside it (place, weather). */
    private fun savedPhoto(): Uri {
        // Registers the test MediaStore provider under the media authority, so the insert and the
        // output stream below resolve.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        MediaStoreHelper.create(app, "WeatherShot")
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "shot.jpg")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        })!!
        // A 40 by 30 bitmap; the post's ratio is later expected to be 40:30.
        app.contentResolver.openOutputStream(uri)!!.use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val weather = WeatherDataCurrentEntity(null, 60, "CLEAR", null, 0, 1013, "Clear", null, null, 21, 24, 12, 5, 180, null, 10, 800)
        runBlocking {
            // The Date constructor counts years from 1900 and months from zero; the weekday,
            // month, year and time of day this gives are the tags the first test expects.
            SaveMediaDetails(ApplicationComponent.provideMediaRepository(app.component), PictureDetailsEntity(
                path = uri.toString(), width = 40, height = 30, latitude = 48.8584, longitude = 2.2945,
                timestamp = Date(2023 - 1900, 10, 14, 9, 5), weatherData = weather, mimeType = "image/jpeg"))()
        }
        return uri
    }

    /**
     * single() fails unless the uid has exactly one post.
     */
    private fun post(uid: String) = Analytics.posts().whereEqualTo("userId", uid).get().result!!.documents.single().toObject(SocialPost::class.java)!!

    /** Opens the photo's details as the editor does after a save, and posts it with [description] through the cloud button. */
    private fun publish(description: String): PostingHost {
        val photo = savedPhoto()
        // the start's part: the social remote config's defaults (posts go to Firebase Storage)
        FirebaseRemoteConfig.getInstance(FirebaseApp.getInstance("social")).setDefaultsAsync(mapOf("social_imagedatabase_base" to "FIREBASE"))
        val host = Robolectric.buildActivity(PostingHost::class.java).setup().get()
        val details = ImageInfoDialogFragment.newInstance(1548, photo, false)
        details.show(host.supportFragmentManager, "details")
        idle()

        // the cloud button opens the post editor with the photo's tags; its OK publishes
        details.binding!!.btnCloud.performClick()
        idle()
        // The editor is found by its class-name tag; the cast fails if the cloud button did not
        // open it.
        val editor = host.supportFragmentManager.findFragmentByTag(EditPostDialogFragment::class.java.name) as EditPostDialogFragment
        editor.requireView().findViewById<EditText>(R.id.edit_description).setText(description)
        editor.requireView().findViewById<android.view.View>(R.id.button_ok).performClick()
        idle()
        return host
    }

    private fun signUp(): String {
        val uid = FirebaseAuth.getInstance(FirebaseApp.getInstance("social"))
            .createUserWithEmailAndPassword("poster${System.nanoTime()}@post.test", "secret1").result.user!!.uid
        Analytics.users().document(uid).set(SocialUser(id = uid, displayName = "poster"))
        return uid
    }

    @Test
    fun photoPostedFromItsDetailsIsInTheFeedAndItsOwnerEditsIt() {
        // The account must exist before publishing, since the post is stored under its uid.
        val uid = signUp()
        val host = publish("Eiffel tower")

        val posted = post(uid)
        assertEquals("Eiffel tower", posted.description)
        // The tags come from the saved timestamp and the weather description; the user adds none
        // here.
        assertEquals(listOf("tuesday", "november", "2023", "morning", "Clear"), posted.tags)
        // The expected area code is the one simpleOSMArea computes for the saved coordinates.
        assertEquals(48.8584.simpleOSMArea(2.2945), posted.areaCodeSmall)
        assertEquals(21L, posted.weather!!["temperature"])
        assertEquals("40:30", posted.imageDimensionRatio)
        assertEquals("WS", posted.sourceApp)
        // The uploaded image URL is expected to resolve to a real local file.
        assertTrue(File(Uri.parse(posted.imageUrl).path!!).isFile)

        host.supportFragmentManager.beginTransaction().add(android.R.id.content, PostsFragment()).commitNow()
        idle()
        // snapshot() reads the paging adapter's loaded items; the feed holds only this post.
        val feed = (host.findViewById<RecyclerView>(R.id.recyclerView).adapter as SocialFeedAdapter).snapshot().items
        assertEquals(listOf(posted.id), feed.mapNotNull { it.document?.id })

        // from the feed, its comment button opens the post, where a comment is written and liked
        host.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<android.view.View>(R.id.btnFeedback).performClick()
        idle()
        val detail = (host.supportFragmentManager.findFragmentByTag("detail") as PostDetailFragment).requireView()
        detail.findViewById<EditText>(R.id.commentInput).setText("lovely")
        detail.findViewById<android.view.View>(R.id.sendCommentButton).performClick()
        idle()
        detail.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<android.view.View>(R.id.commentLike).performClick()
        idle()
        val comment = Analytics.comments().whereEqualTo("postId", posted.id).get().result!!.toObjects(PostComment::class.java).single()
        assertEquals("lovely" to true, comment.comment to comment.likes[uid])
        // The comment raised the post's stored count to 1.
        assertEquals(1L, post(uid).commentsCount)
        (host.supportFragmentManager.findFragmentByTag("detail") as PostDetailFragment).dismiss()
        idle()

        // the owner edits the description and tags from the feed's menu
        EventBus.getDefault().post(PostContextMenuEvent(posted, R.id.postMenuVibeDetails, 0))
        idle()
        val edit = host.supportFragmentManager.findFragmentByTag(EditPostDialogFragment::class.java.name) as EditPostDialogFragment
        edit.requireView().findViewById<EditText>(R.id.edit_description).setText("Eiffel tower at dawn")
        edit.requireView().findViewById<android.view.View>(R.id.button_ok).performClick()
        idle()
        assertEquals("Eiffel tower at dawn", post(uid).description)
        // Editing only the description leaves the tags as they were published.
        assertEquals(posted.tags, post(uid).tags)
    }

    @Test
    fun ownerEditsAndDeletesAPostFromItsDetail() {
        val uid = signUp()
        // Builds the controller while the new account is signed in, before the host starts.
        app.component.socialBadgeController.get()
        // Besides rain and fog, the post carries the app's own tag, weathershot.
        Analytics.posts().document("own$uid").set(SocialPost(id = "own$uid", userId = uid, timestamp = 5L, description = "old", tags = mutableListOf("rain", "fog", "weathershot")))
        val host = Robolectric.buildActivity(PostingHost::class.java).setup().get()
        idle()
        PostFragmentFactory.newInstance(0, post(uid), -1).show(host.supportFragmentManager, "detail")
        idle()
        val detail = host.supportFragmentManager.findFragmentByTag("detail") as PostDetailFragment
        val menu = detail.binding!!.toolbar.menu

        // The action_manager item opens the post editor.
        menu.performIdentifierAction(R.id.action_manager, 0)
        idle()
        val edit = host.supportFragmentManager.findFragmentByTag(EditPostDialogFragment::class.java.name) as EditPostDialogFragment
        edit.requireView().findViewById<EditText>(R.id.edit_description).setText("new")
        // the chips: the entry chip, then the post's tags less the app's own tag, which the post keeps
        val chips = edit.requireView().findViewById<ViewGroup>(R.id.chip_group)
        assertEquals(listOf("rain", "fog"), (1 until chips.childCount).map { (chips.getChildAt(it) as TagEditor).text })
        (chips.getChildAt(1) as ViewGroup).getChildAt(1).performClick()
        (chips.getChildAt(0) as ViewGroup).apply { (getChildAt(0) as EditText).setText("sunset"); getChildAt(1).performClick() }
        edit.requireView().findViewById<android.view.View>(R.id.button_ok).performClick()
        idle()
        // rain is removed, sunset is added after fog, and the app's own tag is kept at the end.
        assertEquals("new" to listOf("fog", "sunset", "weathershot"), post(uid).let { it.description to it.tags })
        // The open detail shows the new description without being reopened.
        assertEquals("new", detail.binding!!.description.text.toString())

        // The premium item asks for confirmation; its positive button deletes the post and closes
        // the detail.
        menu.performIdentifierAction(R.id.premium, 0)
        idle()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(Analytics.posts().whereEqualTo("userId", uid).get().result!!.isEmpty)
        assertEquals(false, detail.isAdded)
    }

    @Test
    fun aBannedUserCannotPost() {
        val uid = signUp()
        // A zero ban expiry together with a reason id bans the user; the message below calls the
        // ban permanent.
        Analytics.users().document(uid).update(mapOf("banExpiryTime" to 0L, "banReasonId" to "SPAM"))
        publish("for ever")
        val message = shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog)
        assertEquals("Posting is blocked", message.title)
        // The reason id SPAM appears in lower case in the message.
        assertTrue(message.message.toString(), message.message.startsWith("Your account may not post: spam. Until: permanently"))
        // No post is stored for the banned user.
        assertTrue(Analytics.posts().whereEqualTo("userId", uid).get().result!!.isEmpty)
    }
}
