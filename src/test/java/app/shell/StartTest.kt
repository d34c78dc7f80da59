/*
 * Starts the real MainActivity under Robolectric, so the manifest's application class runs first,
 * and checks what the first screens do depending on stored state. The tests put their inputs in
 * place before the activity is built: remoteconfig.* system properties, which the tests expect to
 * act as remote config values, a default-preferences flag marking onboarding as done, and a
 * signed-in user on the Firebase app named "social". The first test follows onboarding into the
 * sign-in wall, the second walks MainFragment's pages and the exit prompt, and the third feeds a
 * version string into the update check through EngagementDispatcher.
 */
package app.shell

import androidx.appcompat.app.AlertDialog
import com.google.firebase.FirebaseApp
import android.content.DialogInterface
import android.os.Looper
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import app.settings.EngagementDispatcher
import apptentive.com.android.feedback.EngagementResult
import app.camera.ui.CameraFragment3
import app.camera.ui.MainFragment
import app.camera.ui.EditorFragment
import app.camera.ui.TopBarFragment
import app.ui.SocialLoginDialog
import app.ui.fragments.OnboardingDialogFragment
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RuntimeEnvironment
import androidx.preference.PreferenceManager
import com.google.firebase.auth.FirebaseAuth
import social.SocialDisabledFragment

/** The start as the manifest runs it: MyApplication, then MainActivity with MainFragment. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Drains the main looper; fragments added during start and dialogs opened by clicks exist only
     * after it runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * System properties live for the whole JVM, so a value set by one test would otherwise carry
     * over into the next test run in the same process.
     */
    @After
    fun clear() { System.clearProperty("remoteconfig.social_network_enabled"); System.clearProperty("remoteconfig.latest_app_version") }

    @Test
    fun firstRunShowsOnboardingThenTheSignInWallWhichBackDoesNotClose() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val fm = activity.supportFragmentManager
        assertNotNull(fm.findFragmentByTag(MainFragment::class.java.name))
        // On a first run the onboarding dialog is present while the sign-in wall is not yet; the
        // cast fails if onboarding is missing.
        val onboarding = fm.findFragmentByTag(OnboardingDialogFragment::class.java.name) as OnboardingDialogFragment
        assertNull(fm.findFragmentByTag(SocialLoginDialog::class.java.name))

        onboarding.requireView().findViewById<Button>(R.id.confirm).performClick()
        idle()
        val wall = fm.findFragmentByTag(SocialLoginDialog::class.java.name) as SocialLoginDialog
        assertNotNull(wall.requireView().findViewById<Button>(R.id.loginButton))
        // A back key is a down event followed by an up event; the dialog must still be showing
        // afterwards, so back cannot dismiss the wall.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) wall.dialog!!.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        idle()
        assertTrue(wall.dialog!!.isShowing)
    }

    @Test
    fun signedInPagesShowTheirFragmentsAndBackAsksBeforeLeaving() {
        // With the social feature switched off, the first page is SocialDisabledFragment, as
        // checked below.
        System.setProperty("remoteconfig.social_network_enabled", "false")
        val app = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the flag is stored before the activity reads it and
        // onboarding is skipped.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("on_boarding_top_user_benefits_dialog_done", true).commit()
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signInAnonymously()
        idle()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val main = activity.supportFragmentManager.findFragmentByTag(MainFragment::class.java.name) as MainFragment
        val pages = main.childFragmentManager
        assertNotNull(pages.findFragmentByTag(SocialDisabledFragment::class.java.name))

        // Selecting page 1 adds the camera-side fragments to MainFragment's child manager, where
        // they are looked up by their class-name tags.
        main.selectPage(1, false)
        idle()
        assertNotNull(pages.findFragmentByTag(TopBarFragment::class.java.name))
        assertNotNull(pages.findFragmentByTag(EditorFragment::class.java.name))
        assertNotNull(pages.findFragmentByTag(CameraFragment3::class.java.name))

        main.selectPage(2, false)
        idle()
        // On page 2, back does not finish at once but opens an AlertDialog; only its positive
        // button finishes the activity.
        activity.onBackPressed()
        val exit = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(exit.isShowing)
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aNewerDottedLatestVersionIsOfferedAsAnUpdate() {
        // Dotted versions compare part by part: 1.10.0 against 1.9.2 gives 1 = 1, then 10 > 9, so
        // it is newer. A plain string comparison would rank it lower, because '1' sorts before
        // '9'.
        System.setProperty("remoteconfig.latest_app_version", "1.10.0")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The installed version name is changed on Robolectric's package info after setup, before
        // the check below reads it.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).versionName = "1.9.2"
        // Completing an engagement as not shown leads to the update dialog, as the assertion below
        // expects.
        EngagementDispatcher(activity, 0).onComplete(EngagementResult.InteractionNotShown("not shown"))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("A new version (1.10.0) is available.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
