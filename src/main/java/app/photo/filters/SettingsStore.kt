/*
 * Reads the app's settings from the default SharedPreferences and looks each key up in string
 * resources on every call, so a changed value shows on the next read. List settings are stored as
 * numeric strings and turned into an index into an array. A stored value that is not a number
 * throws NumberFormatException, and one beyond the array throws ArrayIndexOutOfBoundsException.
 */
package app.photo.filters

import android.content.Context
import android.content.SharedPreferences
import mobi.cylerix.photoweather.R
import camera.AppCompatMode
import settings.AppTheme
import preferences.DefaultPreferences
import util.StringFormatter

class SettingsStore(val context: Context) : AppSettings {

    val preferences: SharedPreferences = DefaultPreferences.getDefaultSharedPreferences(context)

    override fun getCameraEngine(): AppCompatMode {
        val cameraEngineKey = context.getString(R.string.key_camera_engine)
        // The stored string is an enum ordinal, so "1" picks the second AppCompatMode. Reordering
        // the enum constants changes what saved settings mean.
        return AppCompatMode.values()[(preferences.getString(cameraEngineKey, "0") ?: "0").toInt()]
    }

    override fun getFileNamePrefix(): String {
        val customLogoKey = context.getString(R.string.key_custom_logo_chooser)
        return preferences.getString(customLogoKey, "") ?: ""
    }

    override fun getJpegQuality(): Int {
        // Unlike the other keys, this one is a literal rather than a string resource. With nothing
        // stored, the quality is 70.
        return (preferences.getString("format_and_quality_key", "70") ?: "70").toInt()
    }

    override fun getTemperatureUnit(): Int {
        val temperatureUnitKey = context.getString(R.string.key_temperature_unit)
        // The stored string is an index into StringFormatter.values(2). The same rule applies to
        // the system and wind speed units.
        return StringFormatter.values(2)[(preferences.getString(temperatureUnitKey, "0") ?: "0").toInt()]
    }

    override fun getSystemUnits(): Int {
        val systemUnitKey = context.getString(R.string.key_system_unit)
        return StringFormatter.values(2)[(preferences.getString(systemUnitKey, "0") ?: "0").toInt()]
    }

    override fun getWindSpeedUnit(): Int {
        val windSpeedUnitKey = context.getString(R.string.key_wind_speed_unit)
        // Unlike the other unit lists, the fallback here is "2", the third entry of
        // StringFormatter.values(5).
        return StringFormatter.values(5)[(preferences.getString(windSpeedUnitKey, "2") ?: "2").toInt()]
    }

    override val isWatermarkEnabled: Boolean
        get() {
            val key = context.getString(R.string.key_weathershot_logo)
            return preferences.getBoolean(key, false)
        }

    override val isLocationEnabled: Boolean
        get() {
            val key = context.getString(R.string.key_save_location)
            return preferences.getBoolean(key, false)
        }

    override val isAutoSaveEnabled: Boolean
        get() {
            val key = context.getString(R.string.key_save_location)
            return preferences.getBoolean(key, true)
        }

    override val isHintShown: Boolean
        get() {
            val key = context.getString(R.string.key_read_exif_information)
            return preferences.getBoolean(key, true)
        }

    // The callers' names for the values above.
    override fun getImageQuality(): Int = getJpegQuality()

    override fun isGeotaggingEnabled(): Boolean = isLocationEnabled

    override fun useMediaMetadata(): Boolean = isHintShown

    /**
     * Reads and writes the same key_custom_logo_chooser value that getFileNamePrefix returns. The
     * setter saves with apply(), so a read right after it sees the new value in memory.
     */
    override var customLogo: String
        get() = getFileNamePrefix()
        set(value) {
            preferences.edit().putString(context.getString(R.string.key_custom_logo_chooser), value).apply()
        }

    override fun isSaveOriginalEnabled(): Boolean =
        preferences.getBoolean(context.getString(R.string.key_auto_save_photo), false)

    /**
     * With nothing stored for key_sharing_in_hd, this reports true.
     */
    override fun isHighQualityVideo(): Boolean =
        preferences.getBoolean(context.getString(R.string.key_sharing_in_hd), true)

    /** The dark-mode list stores the index of: dark, light, follow the system. */
    override val appTheme: AppTheme
        get() = when (preferences.getString(context.getString(R.string.key_dark_mode), "2")) {
            "0" -> AppTheme.DARK
            "1" -> AppTheme.LIGHT
            else -> AppTheme.SYSTEM
        }
}
