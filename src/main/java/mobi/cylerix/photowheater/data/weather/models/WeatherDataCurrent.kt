package mobi.cylerix.photowheater.data.weather.models

import kotlinx.serialization.Serializable

/**
 * The current weather conditions in the location.
 *
 * Fields:
 * icon (String) - Icon code
 * localTime (Long) - Local time
 * summary (String) - Weather short description
 * sunriseTime (Long) - Sunrise time
 * sunsetTime (Long) - Sunset time
 * temperature (Int) - Temperature
 * apparentTemperature (Int) - Apparent temperature
 * temperatureHigh (Int) - High temperature
 * temperatureLow (Int) - Low temperature
 * precip (Int) - Precipitation
 * pressure (Int) - Pressure
 * windSpeed (Int) - Wind speed
 * windGust (Int) - Wind gust speed
 * windDirection (Int) - Wind direction
 */
@Serializable
class WeatherDataCurrent {
    var apparentTemperature: Int? = null
    var humidity: Int? = null
    /**
     * Absent keys keep these placeholders; an explicit null for icon or summary fails decoding by
     * default, as these types are non-null.
     */
    var icon: String = "UNKNOWN"
    var localTime: Long? = null
    var precip: Int? = null
    var pressure: Int? = null
    var summary: String = "unknown"
    var sunriseTime: Long? = null
    var sunsetTime: Long? = null
    /**
     * Unlike the other numbers, a missing temperature decodes as 0 rather than null, so 0 may mean
     * no reading or zero degrees.
     */
    var temperature: Int? = 0
    var temperatureHigh: Int? = null
    var temperatureLow: Int? = null
    var uvIndex: Int? = null
    var windDirection: Int? = null
    var windGust: Int? = null
    var windSpeed: Int? = null

    override fun toString(): String {
        // Only summary is quoted, so an empty or space-padded summary stays visible.
        return "Currently(" +
                "apparentTemperature=$apparentTemperature, " +
                "humidity=$humidity, " +
                "pressure=$pressure, " +
                "icon=$icon, " +
                "localTime=$localTime, " +
                "precip=$precip, " +
                "summary='$summary', " +
                "sunriseTime=$sunriseTime, " +
                "sunsetTime=$sunsetTime, " +
                "temperature=$temperature, " +
                "uvIndex=$uvIndex, " +
                "windDirection=$windDirection, " +
                "windGust=$windGust, " +
                "windSpeed=$windSpeed, " +
                "temperatureHigh=$temperatureHigh, " +
                "temperatureLow=$temperatureLow" +
                ")"
    }
}
