package icons

import android.content.Context
import app.photo.filters.WeatherIconRepository
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import repository.IconsRepository

/**
 * Resolves icon paths from the loaded icon sets. A night icon falls back to the day icon, an
 * unknown set to the "color" set and a missing icon to UNKNOWN.
 */
class WeatherIconResolver(val context: Context, val iconsRepository: IconsRepository) : WeatherIconRepository {

    override fun getIconPath(iconSet: String, icon: WeatherData.Icon?, isNight: Boolean): String {
        val icons = iconsRepository.icons
        val set = if (icons.keys.any { it.startsWith("$iconSet/") }) iconSet else "color"
        val name = (icon ?: WeatherData.Icon.UNKNOWN).name.lowercase()
        return (if (isNight) icons["$set/${name}_night"] else null)
            ?: icons["$set/$name"] ?: icons["$set/unknown"] ?: ""
    }
}
