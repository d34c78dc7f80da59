package app.callbacks

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.preference.Preference
import app.settings.SettingsFragment

/**
 * Shared callback object; [id] selects which behaviour each callback method runs,
 * [param1] and [param2] carry the values that behaviour works on.
 */
class CallbackHandler(
    val id: Int,
    val param1: Any?,
    val param2: Any?
) : Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener {

    /**
     * Any value that is not a Boolean throws ClassCastException here. Otherwise the value is
     * stored under the key in param2, and the method always returns true.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val editor = (param1 as SharedPreferences).edit()
        val isEnabled = newValue as Boolean
        editor.putBoolean(param2 as String, isEnabled).apply()
        return true
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        val context = (param1 as SettingsFragment).context
        // A fragment with no context opens nothing. Otherwise param2 is parsed as a URI and viewed
        // with ACTION_VIEW.
        if (context != null) {
            context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(param2 as String)))
        }
        return true
    }
}
