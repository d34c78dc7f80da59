package mobi.cylerix.photowheater.data.weather.models

import kotlinx.serialization.Serializable

/**
 * The weather for one place: the current conditions and the daily forecast.
 * fromCache tells that the provider's answer came from the HTTP cache alone.
 */
@Serializable
class WeatherData {
    @JvmField
    var current: WeatherDataCurrent? = null
    @JvmField
    var daily: Daily? = null
    @JvmField
    var fromCache: Boolean = false

    @Serializable
    class Daily {
        @JvmField
        val days: MutableList<Day> = ArrayList()

        /** One day of the forecast, in the units and names of [WeatherDataCurrent]. */
        @Serializable
        class Day {
            @JvmField var localTime: Long? = null
            @JvmField var sunriseTime: Long? = null
            @JvmField var sunsetTime: Long? = null
            @JvmField var humidity: Int? = null
            @JvmField var precip: Int? = null
            @JvmField var summary: String? = null
            @JvmField var temperatureHigh: Int? = null
            @JvmField var temperatureLow: Int? = null
            @JvmField var uvIndex: Int? = null
            @JvmField var windDirection: Int? = null
            @JvmField var windGust: Int? = null
            @JvmField var windSpeed: Int? = null
            @JvmField var solarRadiation: Int? = null
            @JvmField var icon: Icon? = null
        }
    }

    enum class Icon {
        CLEAR, SUNNY, PARTLY_CLOUDY, CLOUDY, RAIN, SHOWER, SLEET, SNOW, WIND, FOG, THUNDER, UNKNOWN
    }
}
