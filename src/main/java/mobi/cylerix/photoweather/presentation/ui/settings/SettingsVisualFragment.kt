/*
 * Builds the visual settings screen for dark mode, time format, temperature, measurement system
 * and wind speed. Each init method reads a stored index string from the app's named
 * SharedPreferences and parses it to an int. It looks up the matching SettingsOptions entry, or a
 * string array entry for time format, passes that text to x or y, and stores a change listener in
 * f. Each listener parses the new value the same way and passes the matching text on. Dark mode
 * also applies a night mode through NightModeController, while time format and temperature changes
 * set the activity result to RESULT_OK.
 */
package mobi.cylerix.photoweather.presentation.ui.settings

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import androidx.preference.Preference
import java.text.DateFormat
import java.util.Calendar
import mobi.cylerix.weathershotapp.R
import unnamed.DarkModeOption
import unnamed.NightModeController
import unnamed.PreferencesNameProvider
import unnamed.SettingsOptions
import unnamed.SettingsPreferenceFragmentBase

class SettingsVisualFragment : SettingsPreferenceFragmentBase() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_visual)

        // If the fragment has no context, only the XML is loaded and no preference gets its text
        // or listener.
        context?.applicationContext?.let {
            val prefs = it.getSharedPreferences(PreferencesNameProvider.getSharedPreferencesName(it), Context.MODE_PRIVATE)
            initDarkMode(prefs)
            // initTimeFormat may also write to prefs when no time format has been stored yet.
            initTimeFormat(prefs)

            initTemperatureUnit(prefs)
            initSystemUnit(prefs)
            initWindSpeedUnit(prefs)
        }
    }

    companion object {
        @JvmStatic
        private fun onDarkModeChanged(preference: Preference, newValue: Any?): Boolean {
            // The new value must be a String holding an index. A non-String value fails the cast,
            // a non-numeric string makes parseInt throw, and an index outside darkModeOptions
            // throws on lookup.
            val newVal = Integer.parseInt(newValue as String)
            val darkModeOption = SettingsOptions.darkModeOptions[newVal]

            preference.x(darkModeOption.currentText)

            // Every branch returns true, so the preference always stores the new value once the
            // night mode is applied.
            return when (darkModeOption) {
                DarkModeOption.ON -> {
                    NightModeController.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                    true
                }
                DarkModeOption.OFF -> {
                    NightModeController.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    true
                }
                DarkModeOption.FOLLOW_SYSTEM -> {
                    // FOLLOW_SYSTEM maps to MODE_NIGHT_FOLLOW_SYSTEM from API 29 (Q) onward; on
                    // older versions it falls back to MODE_NIGHT_AUTO_BATTERY.
                    val nightMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    } else {
                        AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
                    }
                    NightModeController.setDefaultNightMode(nightMode)
                    true
                }
            }
        }

        @JvmStatic
        private fun onTimeFormatChanged(timeFormatValues: Array<CharSequence>,
                fragment: SettingsVisualFragment,
                preference: Preference, newValue: Any?
        ): Boolean {
            val index = Integer.parseInt(newValue as String)
            // The index selects from the entries array captured in initTimeFormat; for example,
            // "1" gives the text at options[1].
            preference.y(timeFormatValues[index])
            // Skipped when the fragment has no activity; the other units set no result.
            fragment.activity?.setResult(Activity.RESULT_OK)
            return true
        }

        @JvmStatic
        private fun onTemperatureUnitChanged(fragment: SettingsVisualFragment,
                                     preference: Preference, newValue: Any?
        ): Boolean {
            val newValInt = Integer.parseInt(newValue as String)
            val unit = SettingsOptions.temperatureUnits[newValInt]
            preference.x(unit.text)
            fragment.activity?.setResult(Activity.RESULT_OK)
            return true
        }

        @JvmStatic
        private fun onSystemUnitChanged(preference: Preference, newValue: Any?
        ): Boolean {
            val newValInt = Integer.parseInt(newValue as String)
            val unit = SettingsOptions.systemUnits[newValInt]
            preference.x(unit.currentText)
            return true
        }

        @JvmStatic
        private fun onWindSpeedUnitChanged(preference: Preference, newValue: Any?
        ): Boolean {
            val newValInt = Integer.parseInt(newValue as String)
            val unit = SettingsOptions.windSpeedUnits[newValInt]
            preference.x(unit.currentText)
            return true
        }
    }

    private fun initSystemUnit(prefs: SharedPreferences) {
        val key = getString(R.string.key_system_unit)
        // The index is 0 when the key is unset; the elvis operator also covers a null return.
        val value = prefs.getString(key, "0") ?: "0"
        val unit = SettingsOptions.systemUnits[Integer.parseInt(value)]
        val preference : Preference? = findPreference(key)
        preference?.let {
            it.s = true
            it.x(unit.currentText)
            // The listener reads the unit from the new value, so the stored value read above
            // matters only for the initial text.
            it.f = Preference.OnPreferenceChangeListener { changed, newValue ->
                onSystemUnitChanged(changed, newValue) }
        }
    }

    private fun initTemperatureUnit(prefs: SharedPreferences) {
        val key = getString(R.string.key_temperature_unit)
        val value = prefs.getString(key, "0")?:"0"
        val unit = SettingsOptions.temperatureUnits[Integer.parseInt(value)]
        val preference : Preference? = findPreference(key)
        preference?.let {
            it.s = true
            it.x(unit.text)
            it.f = Preference.OnPreferenceChangeListener { changed, newValue ->
                onTemperatureUnitChanged(this, changed, newValue) }
        }
    }

    private fun initWindSpeedUnit(prefs: SharedPreferences) {
        val key = getString(R.string.key_wind_speed_unit)
        // Unlike the other units, wind speed starts at index 2 when nothing is stored.
        val value = prefs.getString(key, "2") ?: "2"
        val unit = SettingsOptions.windSpeedUnits[Integer.parseInt(value)]
        val preference : Preference? = findPreference(key)
        preference?.let {
            it.s = true
            it.x(unit.currentText)
            it.f = Preference.OnPreferenceChangeListener { changed, newValue ->
                onWindSpeedUnitChanged(changed, newValue) }
        }
    }

    private fun initTimeFormat(prefs: SharedPreferences) {
        // Initialize the time format preference
        val key = getString(R.string.key_time_format)
        // The "-1" default marks an unset value, and any negative stored index takes the same
        // detection path.
        var stored = prefs.getString(key, "-1") ?: "-1"
        var index = Integer.parseInt(stored)
        if (index < 0) {
            // No stored value: derive it from whether the default date format uses AM/PM.
            val format = DateFormat.getDateTimeInstance()
            val date = format.format(Calendar.getInstance().time)
            // For example, if the default locale formats the current time ending in "PM", the
            // stored value becomes "0"; a 24-hour form such as "14:30" gives "1". The value is
            // saved, so detection runs only once.
            stored = if (date.endsWith("AM", true) || date.endsWith("PM", true))
                "0"
            else
                "1"
            prefs.edit {
                putString(key, stored)
            }
            index = Integer.parseInt(stored)
        }
        val preference : Preference? = findPreference(key)
        preference?.let {
            it.s = true
            // Index 0 or 1 from detection, or any stored value, must fall inside this array, or
            // the lookup throws.
            val options = resources.getTextArray(R.array.entries_time_format)
            it.y(options[index])
            it.f = Preference.OnPreferenceChangeListener { changed, newValue ->
                onTimeFormatChanged(options, this, changed, newValue) }
        }
    }

    private fun initDarkMode(prefs : SharedPreferences) {
        val key = getString(R.string.key_dark_mode)
        // When the key is unset, the index is 2; a null return from getString falls back to the
        // same value.
        val defaultValue = "2"
        val value = prefs.getString(key, defaultValue)
        val index = Integer.parseInt(value ?: defaultValue)
        val darkModeOption = SettingsOptions.darkModeOptions[index]

        findPreference<Preference?>(key)?.let {
            it.s = true
            it.x(darkModeOption.currentText)
            it.f = Preference.OnPreferenceChangeListener { changed, newValue ->
                onDarkModeChanged(changed, newValue) }
        }
    }
}
