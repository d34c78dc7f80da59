package prefs

import android.content.Context
import android.content.SharedPreferences

/** Boolean flags kept in the default preferences under string keys. */
object PreferenceFlags {
    @JvmStatic
    fun isSet(context: Context, preferences: SharedPreferences, key: String): Boolean = preferences.getBoolean(key, false)
}
