package app.photo.filters

import android.content.Context
import android.content.SharedPreferences
import mobi.cylerix.photoweather.R
import modes.AppCompatMode
import preferences.DefaultPreferences
import util.StringFormatter

class SettingsStore(val context: Context) : AppSettings {

    val preferences: SharedPreferences = DefaultPreferences.getDefaultSharedPreferences(context)

    override fun getSortMode(): AppCompatMode {
        val sortStr = context.getString(R.string.sort_mode_options_key)
        // The preference holds an index stored as a string. A value that isn't an integer, or that
        // is past the last AppCompatMode constant, throws.
        return AppCompatMode.values()[(preferences.getString(sortStr, "0") ?: "0").toInt()]
    }

    override fun getFileNamePrefix(): String {
        val prefixStr = context.getString(R.string.file_name_prefix_key)
        return preferences.getString(prefixStr, "") ?: ""
    }

    override fun getJpegQuality(): Int {
        // Unlike the other settings, this key is a literal rather than a string resource. The
        // default is "70".
        return (preferences.getString("format_and_quality_key", "70") ?: "70").toInt()
    }

    override fun getWidthOption(): Int {
        val widthStr = context.getString(R.string.width_options_key)
        // The stored string is an index into StringFormatter.values(2). The same rule applies to
        // the height and format options.
        return StringFormatter.values(2)[(preferences.getString(widthStr, "0") ?: "0").toInt()]
    }

    override fun getHeightOption(): Int {
        val heightStr = context.getString(R.string.height_options_key)
        return StringFormatter.values(2)[(preferences.getString(heightStr, "0") ?: "0").toInt()]
    }

    override fun getFormatOption(): Int {
        val formatStr = context.getString(R.string.format_options_key)
        return StringFormatter.values(5)[(preferences.getString(formatStr, "2") ?: "2").toInt()]
    }

    override val isWatermarkEnabled: Boolean
        get() {
            val str = context.getString(R.string.use_watermark_key)
            return preferences.getBoolean(str, false)
        }

    override val isLocationEnabled: Boolean
        get() {
            val str = context.getString(R.string.use_location_key)
            return preferences.getBoolean(str, false)
        }

    override val isAutoSaveEnabled: Boolean
        get() {
            val str = context.getString(R.string.use_auto_save_key)
            // Auto-save defaults to on, while watermark and location default to off.
            return preferences.getBoolean(str, true)
        }

    override val isHintShown: Boolean
        get() {
            val str = context.getString(R.string.show_hint_key)
            // The hint also defaults to shown when the key is absent.
            return preferences.getBoolean(str, true)
        }
}
