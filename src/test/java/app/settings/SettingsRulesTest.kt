/*
 * Checks that values stored under the settings screen's preference keys are read back by
 * SettingsStore, and that its customLogo setter writes to the logo key. The values are stored as
 * strings and turned into a unit index, a theme, a quality and a camera engine.
 */
package app.settings

import android.app.Application
import androidx.preference.PreferenceManager
import app.photo.filters.SettingsStore
import mobi.cylerix.photoweather.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import settings.AppTheme
import util.StringFormatter

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    @Test
    fun valuesStoredUnderTheScreenKeysAreReadBack() {
        // Stored as strings, the way list preferences save their choices.
        prefs.edit()
            .putString(context.getString(R.string.key_temperature_unit), "1")
            .putString(context.getString(R.string.key_dark_mode), "0")
            .putString(context.getString(R.string.key_format_and_quality), "-1")
            .putString(context.getString(R.string.key_camera_engine), "2")
            .apply()
        val store = SettingsStore(context)
        // Writing through the store must land under the logo chooser's key.
        store.customLogo = "content://logo"
        assertEquals(1, StringFormatter.toIndex(store.getTemperatureUnit()))
        assertEquals(AppTheme.DARK, store.appTheme)
        // The stored "-1" comes back unchanged as the quality value.
        assertEquals(-1, store.getImageQuality())
        assertEquals(camera.AppCompatMode.ANDROIDX, store.getCameraEngine())
        // Reads the raw preference to confirm where the setter wrote.
        assertEquals("content://logo", prefs.getString(context.getString(R.string.key_custom_logo_chooser), null))
    }
}
