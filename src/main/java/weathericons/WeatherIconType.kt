package weathericons

import mobi.cylerix.photowheater.data.weather.models.WeatherData

/** A post's weather icon: the weather's icon at the photo's time, by day or by night. */
data class WeatherIconType(val icon: WeatherData.Icon, val night: Boolean) {
    companion object {
        @JvmStatic
        fun from(icon: WeatherData.Icon, night: Boolean) = WeatherIconType(icon, night)
    }
}
