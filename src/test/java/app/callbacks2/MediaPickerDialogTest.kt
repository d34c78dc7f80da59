/*
 * Shows MediaPickerDialog twice in a bare FragmentActivity, pressing the premium button the first
 * time and the reward button the second.
 */
package app.callbacks2

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import mobi.cylerix.photoweather.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaPickerDialogTest {
    /** The premium-or-reward prompt of a premium overlay's export: one at a time; each button runs its action and closes it. */
    @Test
    fun eachButtonRunsItsActionOnceAndClosesThePrompt() {
        val fragments = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        val actions = ArrayList<String>()
        for ((button, expected) in listOf(R.id.premiumButton to "premium", R.id.rewardButton to "reward")) {
            // The not-null assertion fails the test if no dialog could be shown, since the
            // previous one must be gone by now.
            val dialog = MediaPickerDialog.showIfPossible(fragments)!!
            dialog.onPremiumClick = { actions.add("premium") }
            dialog.onRewardClick = { actions.add("reward") }
            shadowOf(Looper.getMainLooper()).idle()
            // While one prompt is added, a second showIfPossible returns null.
            assertNull(MediaPickerDialog.showIfPossible(fragments))
            dialog.requireView().findViewById<View>(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(expected, actions.removeAt(0))
            // Removing the first action and finding none left proves the button ran exactly one
            // action, its own.
            assertEquals(emptyList<String>(), actions)
            // The click also removed the dialog from the fragment manager.
            assertNull(fragments.findFragmentByTag(MediaPickerDialog::class.java.name))
        }
    }
}
