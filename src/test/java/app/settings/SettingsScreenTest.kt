/*
 * Drives the real settings screen: its list dialogs, dark mode, the back-press warning and the
 * general notifications switch. Each test gets a SettingsActivity that is set up when the instance
 * is built and closed afterwards, and choose() taps a list entry and one item of the dialog that
 * opens. Effects are read back through SettingsStore, AppCompatDelegate, a second activity's theme
 * and WorkManager.
 */
package app.settings

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.SwitchPreferenceCompat
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.photo.filters.SettingsStore
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.activities.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import settings.AppTheme
import util.StringFormatter

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    private val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup()
    private val activity = screen.get()
    /**
     * The settings fragment, found under the tag the activity gives it.
     */
    private val fragment = activity.supportFragmentManager.findFragmentByTag("settings_fragment") as SettingsFragment

    @After
    fun close() {
        screen.close()
        // Night mode is global to the process, so it is reset here to keep dark mode out of later
        // tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps the list entry and then the item at [index] of the list dialog that it opens. */
    private fun choose(key: Int, index: Int): ListPreference {
        // The key is a string resource id and is turned into the preference key first.
        val preference = fragment.findPreference<ListPreference>(activity.getString(key))!!
        preference.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Picks the entry at index by clicking that position of the dialog's list.
        dialog.listView.performItemClick(dialog.listView, index, index.toLong())
        idle()
        return preference
    }

    @Test
    fun temperatureUnitChosenOnTheScreenIsWhatTheOverlayReads() {
        val preference = choose(R.string.key_temperature_unit, 1)
        // Index 1 is Fahrenheit; the preference summary shows it at once.
        assertEquals(activity.getString(R.string.temperature_unit_fahrenheit), preference.summary)
        assertEquals(1, StringFormatter.toIndex(SettingsStore(activity).getTemperatureUnit()))
    }

    @Test
    fun darkModeIsAppliedAtOnceAndKeptForTheNextStart() {
        // Index 0 of the dark mode list turns it on.
        choose(R.string.key_dark_mode, 0)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(AppTheme.DARK, SettingsStore(activity).appTheme)
        // the screens are dark: a settings screen's background
        val next = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Reads the background color of a newly started activity's theme.
        val background = next.theme.obtainStyledAttributes(intArrayOf(android.R.attr.colorBackground)).getColor(0, 0)
        // A luminance below 0.1 means the theme is dark.
        assertTrue(android.graphics.Color.luminance(background) < 0.1f)
    }

    @Test
    fun backAfterAChangeShowsTheWarningAndLeavesOnceItIsDismissed() {
        choose(R.string.key_temperature_unit, 1)
        // Pressing back after a change must open a warning dialog instead of finishing.
        activity.onBackPressed()
        idle()
        val warning = ShadowDialog.getLatestDialog()
        assertTrue(warning.isShowing && !activity.isFinishing)
        warning.dismiss()
        idle()
        // Dismissing the warning is what lets the activity finish.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun generalNotificationsSwitchSchedulesTheScenarioRunsAndCancelsThem() {
        val switch = fragment.findPreference<SwitchPreferenceCompat>("key_notifications_general")!!
        // Counts only ENQUEUED runs, because cancelled runs stay listed under the tag.
        fun runs() = WorkManager.getInstance(activity).getWorkInfosByTag("WeatherShotNotificationScenario").get().filter { it.state == WorkInfo.State.ENQUEUED }
        // Makes sure the switch is on first, so the next click turns it off.
        if (!switch.isChecked) switch.performClick()
        idle()
        switch.performClick()
        idle()
        // Turning the switch off leaves no scenario run waiting.
        assertEquals(0, runs().size)
        switch.performClick()
        idle()
        // Turning it on again enqueues the same five runs that the scheduler creates.
        assertEquals(5, runs().size)
    }
}
