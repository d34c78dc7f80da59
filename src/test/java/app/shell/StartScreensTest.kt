/*
 * Drives two start-screen pieces under Robolectric inside a ResultHost activity. The first is the
 * onboarding dialog, whose confirm button must return an OK result under the request code put in
 * its arguments and then remove itself. The second is ToolbarDrawerDelegate's back handling, which
 * works through its tracked tags starting from the last one. BackHandlingFragment is a helper
 * fragment whose back action only counts calls. Each step that commits a transaction or clicks a
 * view is followed by idle(), so queued main-looper work runs before the assertions.
 */
package app.shell

import android.app.Application
import android.os.Looper
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.retrofit.AdapterClickListener
import app.ui.ResultHost
import app.ui.fragments.OnboardingDialogFragment
import backstack.BackPressListener
import backstack.BackStackProvider
import mobi.cylerix.photoweather.R
import navigation.ToolbarDrawerDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A fragment whose back action only counts calls; the getter builds a new listener on each read,
 * but every listener increments the same backs field.
 */
class BackHandlingFragment : Fragment(), BackStackProvider {
    var backs = 0
    override val popBackStackRunnable: BackPressListener? get() = BackPressListener { backs++ }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartScreensTest {
    /**
     * Runs the tasks queued on the paused main looper; without it the shown dialog, its views and
     * the posted result would not exist yet when asserted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun onboardingShowsItsPagesAndHandsOkBackUnderItsRequestCode() {
        val host = Robolectric.buildActivity(ResultHost::class.java).setup().get()
        val onboarding = OnboardingDialogFragment()
        // The request code is an arbitrary int that the test reads back unchanged as the first
        // element of the result triple.
        onboarding.arguments = android.os.Bundle().apply { putInt("request_code", 2131363149) }
        onboarding.show(host.supportFragmentManager, OnboardingDialogFragment::class.java.name)
        idle()
        val view = onboarding.requireView()
        assertEquals(3, view.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        assertTrue(host.results.isEmpty())

        view.findViewById<Button>(R.id.confirm).performClick()
        idle()
        // -1 is Activity.RESULT_OK and the result carries no data, so the triple is request code,
        // OK, null.
        assertEquals(Triple(2131363149, -1, null), host.results.single())
        assertFalse(onboarding.isAdded)
    }

    @Test
    fun backRunsTheLastTrackedFragmentsBackActionThenFallsThrough() {
        val host = Robolectric.buildActivity(ResultHost::class.java).setup().get()
        val fragment = BackHandlingFragment()
        // commitNow adds the fragment synchronously under the tag "tools", so the manager can find
        // it by that tag at once.
        host.supportFragmentManager.beginTransaction().add(fragment, "tools").commitNow()
        val manager = ToolbarDrawerDelegate(AdapterClickListener(host.supportFragmentManager))
        // Tracking order matters: back starts from the last tracked tag, so "tools" is handled
        // first and "gone" second.
        manager.track("gone")
        manager.track("tools")

        assertTrue(manager.handleBackPressed())
        assertEquals(1, fragment.backs)
        // "gone" names no fragment, so nothing handles the next back
        assertFalse(manager.handleBackPressed())
        // Both entries are consumed, including the one whose tag matched no fragment.
        assertTrue(manager.entries.isEmpty())
    }
}
