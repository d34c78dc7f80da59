/*
 * Holds current weather readings. Every numeric reading is nullable, while id, icon and summary
 * are never null, and the times are Long values.
 */
package entities

data class WeatherDataCurrentEntity(
    val apparentTemperature: Int?,
    val humidity: Int?,
    val icon: String,
    val localTime: Long?,
    val precip: Int?,
    val pressure: Int?,
    val summary: String,
    val sunriseTime: Long?,
    val sunsetTime: Long?,
    val temperature: Int?,
    val temperatureHigh: Int?,
    val temperatureLow: Int?,
    val uvIndex: Int?,
    val windDirection: Int?,
    val windGust: Int?,
    val windSpeed: Int?,
    val id: Int,
) {
    companion object
}
