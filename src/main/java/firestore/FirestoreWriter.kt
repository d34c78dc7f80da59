package firestore

import android.content.SharedPreferences
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.settings.SettingsFragment

/**
 * Preference change listeners merged into one class; kind picks the preference.
 * 11: the app language (first = entry values, second = entries, third = the settings screen).
 * 12: the widget orientation (first = the widget's preferences, second = its key, third = the list).
 */
class FirestoreWriter(val first: Any?, val second: Any?, val third: Any?, val kind: Int) :
    Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        when (kind) {
            11 -> {
                val entryValues = first as Array<*>
                val entries = second as Array<*>
                // An unknown value shows the first entry, as the screen does on opening.
                var index = entryValues.indexOf(newValue as String)
                if (index < 0) index = 0
                preference.summary = entries[index] as String
                (third as SettingsFragment).restored = true
            }
            else -> {
                val list = third as ListPreference
                (first as SharedPreferences).edit().putString(second as String, newValue as String).apply()
                list.summary = list.entries[list.findIndexOfValue(newValue)]
            }
        }
        return true
    }
}
