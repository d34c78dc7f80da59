/*
 * Shows the app language preference with a summary taken from the entry that matches the stored
 * language value. Whenever the user picks another language it updates that summary and reports
 * RESULT_OK to the hosting activity.
 */
package mobi.cylerix.photoweather.presentation.ui.settings

import android.app.Activity
import android.content.Context
import android.os.Bundle

import androidx.preference.Preference

import mobi.cylerix.weathershotapp.R

import unnamed.PreferenceNames
import unnamed.SettingsPreferenceFragmentBase

class SettingsLanguageFragment : SettingsPreferenceFragmentBase() {

    private fun handleLanguageChange(
        entryValues: Array<String>,
        entries: Array<String>,
        preference: Preference,
        newValue: Any,
    ): Boolean {
        // Finds the label by position in the parallel arrays; an unknown value falls back to index
        // 0, so a value at index 2 of entryValues shows entries[2].
        var i = entryValues.indexOf(newValue as String)
        if (i < 0) i = 0;
        preference.summary = entries[i];
        // Lets the caller of the hosting activity see that a language was chosen; returning true
        // lets the new value be stored.
        activity?.setResult(Activity.RESULT_OK);
        return true
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_language)
        context?.applicationContext?.let { appContext ->
            val sharedPreferences = appContext.getSharedPreferences(
                PreferenceNames.defaultName(appContext), Context.MODE_PRIVATE
            )
            val keyAppLanguage = getString(R.string.key_app_language)
            val entries = resources.getStringArray(R.array.entries_language)
            val entryValues = resources.getStringArray(R.array.entry_values_language)
            val currentValue = sharedPreferences.getString(keyAppLanguage, "") ?: ""
            // A missing or unknown stored value shows the first entry's label.
            val index = entryValues.indexOf(currentValue).let { if (it >= 0) it else 0 }
            findPreference<Preference>(keyAppLanguage)?.let { preference ->
                preference.isPersistent = true
                preference.summary = entries[index]
                preference.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { p, newValue ->
                        handleLanguageChange(
                            entryValues,
                            entries,
                            p,
                            newValue
                        )
                    }
            }
        }
    }
}
