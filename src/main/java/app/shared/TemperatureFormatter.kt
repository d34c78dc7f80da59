package app.shared

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.photo.filters.AppSettings
import remoteconfig.RemoteConfig
import units.DegreeStyle
import util.StringFormatter

/** The navigator of the screens that share one fragment manager. */
class TemperatureFormatter(private val fragmentManager: FragmentManager?, private val remoteConfig: RemoteConfig?) {

    private var settings: AppSettings? = null

    /** The formatter of the overlays' temperatures (Celsius in the data) in the user's unit. */
    constructor(context: Context, settings: AppSettings) : this(null, null) {
        this.settings = settings
    }

    fun fragmentManager(): FragmentManager = fragmentManager!!

    /** 21 (NONE), 21° (SHORT) or 21°C (LONG); Fahrenheit when the settings' unit is the second one. */
    fun format(temperature: Int, style: DegreeStyle): String {
        val fahrenheit = settings?.let { StringFormatter.toIndex(it.getTemperatureUnit()) == 1 } == true
        val value = if (fahrenheit) Math.round(temperature * 9 / 5f + 32) else temperature
        return when (style) {
            DegreeStyle.NONE -> "$value"
            DegreeStyle.SHORT -> "$value°"
            DegreeStyle.LONG -> "$value°" + if (fahrenheit) "F" else "C"
        }
    }

    fun formatTemperature(temperature: Int, style: DegreeStyle) = format(temperature, style)
}
