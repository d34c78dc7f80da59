package preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The app's default shared preferences (the ones the settings screens write) and their file name.
 * The several name forms are the callers' names for the one file name.
 */
object DefaultPreferences {
    @JvmStatic
    fun get(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    @JvmStatic
    fun getDefaultSharedPreferences(context: Context): SharedPreferences = get(context)

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences = get(context)

    @JvmStatic
    fun sharedPreferencesName(context: Context): String = context.packageName + "_preferences"

    @JvmStatic
    fun defaultName(context: Context): String = sharedPreferencesName(context)

    @JvmStatic
    fun getDefaultName(context: Context): String = sharedPreferencesName(context)

    @JvmStatic
    fun getName(context: Context): String = sharedPreferencesName(context)

    @JvmStatic
    fun getPreferencesName(context: Context): String = sharedPreferencesName(context)

    @JvmStatic
    fun fileName(context: Context): String = sharedPreferencesName(context)
}
