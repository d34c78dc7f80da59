package app.settings

import android.content.SharedPreferences
import android.util.Log
import androidx.preference.ListPreference
import androidx.preference.Preference
import java.util.ArrayList

/**
 * Serves two unrelated roles chosen by the constructor: change handler for the widget category
 * list, or menu handler for the main drawer. The other role's fields stay null, and each method
 * unwraps its own fields with !!, so calling a method of the role not constructed throws
 * NullPointerException. The drawer role (its constructor, fields and onMenuItemSelected) waits in
 * WidgetSettingsHandlerParts.kt for the drawer's classes to build.
 */
class WidgetSettingsHandler : Preference.OnPreferenceChangeListener {
    private val prefs: SharedPreferences?
    private val prefKey: String?
    private val valueList: ArrayList<String>?
    private val listPreference: ListPreference?
    private val entries: ArrayList<String>?
    private val owner: WidgetSettingsFragment?

    constructor(
        prefs: SharedPreferences,
        prefKey: String,
        valueList: ArrayList<String>,
        listPreference: ListPreference,
        entries: ArrayList<String>,
        owner: WidgetSettingsFragment
    ) {
        // Widget-settings role.
        this.prefs = prefs
        this.prefKey = prefKey
        this.valueList = valueList
        this.listPreference = listPreference
        this.entries = entries
        this.owner = owner
    }

    /**
     * Stores the raw value first, then refreshes the summary. Returning true also lets the
     * preference persist the value itself.
     */
    override fun onPreferenceChange(preference: Preference, serializable: Any): Boolean {
        prefs!!.edit().putString(prefKey, serializable.toString()).apply()
        // valueList and entries must be index-aligned. With values ["0", "abc"], "abc" gives index
        // 1 and shows entries[1]; an unknown value such as one saved before categories load gives
        // index 0.
        val idx = valueList!!.indexOf(serializable.toString()).let { if (it < 0) 0 else it }
        listPreference!!.summary = entries!![idx]
        Log.d("ExampleAppWidget", "Updated ${"widget_prefs_" + owner!!.widgetId}" + " pref " + prefKey + " with " + serializable)
        return true
    }
}
