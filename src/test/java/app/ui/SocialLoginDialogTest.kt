package app.ui

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.data.Analytics
import app.premium.BadgesManager
import app.premium.SocialBadgeController
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.FirebaseAuth
import dagger.hilt.internal.GeneratedComponentManager
import ee.ActivityResultListener
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import javax.inject.Provider

/** The host's part: an application holding the social user repository, and an activity taking dialog results. */
class SocialTestApp : Application(), GeneratedComponentManager<Any> {
    private val component by lazy {
        injection.FragmentComponentImpl(this, { _, i -> Provider { if (i == 16) SocialBadgeController(this, BadgesManager(this)) else BadgesManager(this) } }, { _, _ -> Provider { null } })
    }

    override fun generatedComponent(): Any = component

    override fun onCreate() {
        super.onCreate()
        val options = FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("social").build()
        FirebaseApp.initializeApp(this, options)
        FirebaseApp.initializeApp(this, options, "social")
        com.facebook.FacebookSdk.setApplicationId("0")
        com.facebook.FacebookSdk.setClientToken("0")
        @Suppress("DEPRECATION") com.facebook.FacebookSdk.sdkInitialize(this)
    }
}

class ResultHost : FragmentActivity(), ActivityResultListener {
    val results = ArrayList<Triple<Int, Int, Bundle?>>()
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        results.add(Triple(requestCode, resultCode, data))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = SocialTestApp::class)
class SocialLoginDialogTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(host: ResultHost): SocialLoginDialog {
        val dialog = SocialLoginDialog.newInstance()
        dialog.show(host.supportFragmentManager, SocialLoginDialog::class.java.name)
        idle()
        return dialog
    }

    private fun SocialLoginDialog.fill(email: String, password: String) {
        dialog!!.findViewById<EditText>(R.id.emailInput).setText(email)
        dialog!!.findViewById<EditText>(R.id.passwordInput).setText(password)
    }

    @Test
    fun signUpHandsTheNewUserBackAndAWrongPasswordShowsTheError() {
        val host = Robolectric.buildActivity(ResultHost::class.java).setup().get()
        val signUp = open(host)
        signUp.fill("new@user.test", "secret1")
        signUp.dialog!!.findViewById<EditText>(R.id.displayNameInput).setText("Nina")
        signUp.dialog!!.findViewById<Button>(R.id.signUpButton).performClick()
        idle()
        val (code, result, data) = host.results.single()
        assertEquals(1547 to -1, code to result)
        val user = data!!.getParcelable<SocialUser>("user")!!
        assertEquals("Nina", user.displayName)
        assertNotNull(Analytics.users().document(user.id).get().result!!.toObject(SocialUser::class.java))

        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signOut()
        val signIn = open(host)
        signIn.fill("new@user.test", "wrong-password")
        signIn.dialog!!.findViewById<Button>(R.id.loginButton).performClick()
        idle()
        assertEquals("Sign-in with email failed", ShadowToast.getTextOfLatestToast())
        assertEquals(1, host.results.size)
        assertNull(FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser)
    }
}
