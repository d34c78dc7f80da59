package app.photo.filters

import mobi.cylerix.photowheater.data.weather.models.WeatherData

/** Finds the asset path of a weather icon in an icon set, by day or by night. */
interface WeatherIconRepository {
    fun getIconPath(iconSet: String, icon: WeatherData.Icon?, isNight: Boolean): String
}
