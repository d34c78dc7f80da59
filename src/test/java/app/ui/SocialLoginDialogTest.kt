/*
 * Drives the login wall over the main activity with Robolectric. First an account is created and
 * signed out. Then a wrong password is tried, and a new account is signed up through the same
 * dialog. ResultHost is a plain activity that appends every (requestCode, resultCode, data) triple
 * it receives through ActivityResultListener. After each click the test drains the main looper
 * with idle(), so posted results and fragment transactions are applied before the asserts read
 * them.
 */
package app.ui

import android.os.Bundle
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import app.camera.ui.MainFragment
import app.camera.ui.HomeFragment2
import app.data.Analytics
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import ee.ActivityResultListener
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The host's part: an activity taking dialog results. */
class ResultHost : FragmentActivity(), ActivityResultListener {
    /**
     * Each delivered result is appended, so duplicates are kept and the list's order is the order
     * of delivery.
     */
    val results = ArrayList<Triple<Int, Int, Bundle?>>()
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        results.add(Triple(requestCode, resultCode, data))
    }
}

@RunWith(RobolectricTestRunner::class)
class SocialLoginDialogTest {
    /**
     * Runs every task queued on the paused main looper; without it, work posted by a click would
     * not yet show when the next assert reads state.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aWrongPasswordShowsTheErrorAndSigningUpOnTheWallOpensTheFeed() {
        val app = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the onboarding flag is stored before the activity is
        // built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("on_boarding_top_user_benefits_dialog_done", true).commit()
        // FirebaseApp.getInstance throws if no app named "social" has been initialized, so this
        // line needs that app to exist already.
        val auth = FirebaseAuth.getInstance(FirebaseApp.getInstance("social"))
        // The account is created and then signed out, so currentUser starts null and the address
        // rejected below belongs to a real account with password secret1.
        auth.createUserWithEmailAndPassword("old@user.test", "secret1")
        auth.signOut()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val fm = activity.supportFragmentManager
        // The dialog is looked up by its class name as tag; the cast fails if the wall is not
        // showing after setup.
        val wall = (fm.findFragmentByTag(SocialLoginDialog::class.java.name) as SocialLoginDialog).requireView()
        wall.findViewById<EditText>(R.id.emailInput).setText("old@user.test")
        wall.findViewById<EditText>(R.id.passwordInput).setText("wrong-password")
        wall.findViewById<Button>(R.id.loginButton).performClick()
        idle()
        assertEquals("Sign-in with email failed", ShadowToast.getTextOfLatestToast())
        // A failed sign-in must leave no user signed in.
        assertNull(auth.currentUser)

        wall.findViewById<EditText>(R.id.emailInput).setText("new@user.test")
        wall.findViewById<EditText>(R.id.passwordInput).setText("secret1")
        // The same email and password fields are reused after the mode toggle; only the display
        // name is added for sign-up.
        wall.findViewById<android.view.View>(R.id.toggleModeText).performClick()
        wall.findViewById<EditText>(R.id.displayNameInput).setText("Nina")
        wall.findViewById<Button>(R.id.signUpButton).performClick()
        idle()
        // A successful sign-up removes the wall and leaves MainFragment hosting HomeFragment2 as a
        // child.
        assertNull(fm.findFragmentByTag(SocialLoginDialog::class.java.name))
        val main = fm.findFragmentByTag(MainFragment::class.java.name) as MainFragment
        assertNotNull(main.childFragmentManager.findFragmentByTag(HomeFragment2::class.java.name))
        // The new profile is read back from the users collection under the signed-in uid; reading
        // result directly assumes the task finished during idle().
        val user = Analytics.users().document(auth.currentUser!!.uid).get().result!!.toObject(SocialUser::class.java)!!
        assertEquals("Nina", user.displayName)
    }
}
