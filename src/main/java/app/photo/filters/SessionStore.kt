/*
 * Persists an optional date and location in SharedPreferences, writing each with a boolean flag
 * set to true. The getters read the stored values with fallbacks, and clearSession removes every
 * key. The preferences object is created through the lazy holder on first use.
 */
package app.photo.filters

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.places.LazyStorageFactory
import java.util.Date

class SessionStore(context: Context) : Session {

    companion object {
        private const val PREF_SESSION_DATE_FROM_USER = "session_date_from_user"
        private const val PREF_SESSION_LOCATION_FROM_USER = "session_location_from_user"
        private const val PREF_SESSION_LATITUDE = "session_latitude"
        private const val PREF_SESSION_LONGITUDE = "session_longitude"
        private const val PREF_SESSION_DATE = "session_date"
    }

    // The preferences are created on first access
    val preferencesLazy = lazy(LazyStorageFactory(context, 4))
    val preferences: SharedPreferences
        get() = preferencesLazy.value as SharedPreferences

    override fun getSessionDate(): Date {
        val date = Date()
        // The new Date's current time is the fallback, so with no stored date this returns the
        // current time. It does not check the flag.
        date.time = preferences.getLong(PREF_SESSION_DATE, date.time)
        return date
    }

    override fun getSessionLatitude(): Double {
        // SharedPreferences has no double type, so coordinates are kept as their 64-bit pattern.
        // 0.0.toBits() is 0L, so an unset latitude reads back as 0.0.
        return java.lang.Double.longBitsToDouble(preferences.getLong(PREF_SESSION_LATITUDE, 0.0.toBits()))
    }

    override fun getSessionLongitude(): Double {
        return java.lang.Double.longBitsToDouble(preferences.getLong(PREF_SESSION_LONGITUDE, 0.0.toBits()))
    }

    override fun isSessionDateFromUser(): Boolean {
        return preferences.getBoolean(PREF_SESSION_DATE_FROM_USER, false)
    }

    override fun isSessionLocationFromUser(): Boolean {
        return preferences.getBoolean(PREF_SESSION_LOCATION_FROM_USER, false)
    }

    override fun clearSession() {
        // The core-ktx edit applies the changes with apply(), so they show in memory at once and
        // reach disk in the background.
        preferences.edit {
            remove(PREF_SESSION_LOCATION_FROM_USER)
            remove(PREF_SESSION_DATE_FROM_USER)
            remove(PREF_SESSION_LATITUDE)
            remove(PREF_SESSION_LONGITUDE)
            remove(PREF_SESSION_DATE)
        }
    }

    override fun setSessionDate(date: Date) {
        preferences.edit {
            putBoolean(PREF_SESSION_DATE_FROM_USER, true)
            putLong(PREF_SESSION_DATE, date.time)
        }
    }

    override fun setSessionLocation(latitude: Double, longitude: Double) {
        preferences.edit {
            putBoolean(PREF_SESSION_LOCATION_FROM_USER, true)
            // toRawBits keeps the exact bits, so longBitsToDouble in the getters returns the same
            // double: 51.5 stays 51.5 with no rounding.
            putLong(PREF_SESSION_LATITUDE, latitude.toRawBits())
            putLong(PREF_SESSION_LONGITUDE, longitude.toRawBits())
        }
    }
}
