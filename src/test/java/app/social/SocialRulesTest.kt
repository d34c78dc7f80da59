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
import kotlinx.coroutines.runBlocking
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
        if (FirebaseApp.getApps(context).none { it.name == FirebaseApp.DEFAULT_APP_NAME }) FirebaseApp.initializeApp(context, options)
        if (FirebaseApp.getApps(context).none { it.name == "social" }) FirebaseApp.initializeApp(context, options, "social")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun user(id: String) = Analytics.users().document(id).get().result!!.toObject(SocialUser::class.java)!!

    @Test
    fun followAndUnfollowChangeBothSides() {
        Analytics.users().document("ann").set(SocialUser(id = "ann"))
        Analytics.users().document("bob").set(SocialUser(id = "bob"))
        val db = Analytics.firestore()
        db.runTransaction(FollowEditTransform(user("ann"), 5L, user("bob"), 0)).result
        assertEquals(listOf("bob"), user("ann").followingIds)
        assertEquals(listOf("ann"), user("bob").followersIds)
        assertEquals(5L, user("bob").lastEditTimestamp)
        db.runTransaction(FollowEditTransform(user("ann"), 6L, user("bob"), 0)).result
        assertEquals("following twice adds no duplicate", listOf("ann"), user("bob").followersIds)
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
        runBlocking { WhitelistChecker(ContextWrapper(context)) { answer = it }.checkWhitelist() }
        idle()
        assertEquals(false, answer)
        assertFalse(preferences.getBoolean("is_on_whitelist", true))
        Analytics.firestore().collection("whitelist").document(uid).set(mapOf("expires" to System.currentTimeMillis() + 60_000))
        runBlocking { WhitelistChecker(ContextWrapper(context)) { answer = it }.checkWhitelist() }
        idle()
        assertEquals(true, answer)
        assertTrue(preferences.getBoolean("is_on_whitelist", false))
    }
}
