/*
 * Supplies a string in one of two modes, fixed by the constructor used. Mode 0 formats a stored
 * Date with a SimpleDateFormat built from the pattern and locale. Mode 1 reads the repository's
 * current wind speed, maps it to a Beaufort level and builds an image path from the map's "set"
 * entry. The input and formatter fields change meaning with the mode, so each constructor sets all
 * three together and get casts them to match.
 */
package weather.format

import core.util.Supplier
import repository.WeatherRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FormatSupplier : Supplier {
    val mode: Int
    val input: Any
    val formatter: Any

    constructor(date: Date, pattern: String, locale: Locale) {
        this.mode = 0
        this.input = date
        this.formatter = SimpleDateFormat(pattern, locale)
    }

    constructor(weatherRepository: WeatherRepository, map: Map<String, *>) {
        this.mode = 1
        this.input = weatherRepository
        this.formatter = map
    }

    override fun get(): Any {
        when (this.mode) {
            0 -> return (this.formatter as SimpleDateFormat).format(this.input as Date)
            else -> {
                val data = (this.input as WeatherRepository).getWeatherData()
                // Missing weather data or a missing wind speed counts as 0, which yields level 0.
                val intValue = data?.current?.windSpeed ?: 0
                val speed = intValue.toFloat()
                // Beaufort level for the wind speed; 0 when it is below 1.
                var level = 0
                if (!(speed < 1.0f)) {
                    val d = speed.toDouble()
                    // The bands cover whole-number speeds from 1 up: 3 gives 1, 30 gives 5, 100
                    // gives 10, and anything from 118 gives 12.
                    level = when {
                        1.0 <= d && d <= 5.0 -> 1
                        6.0 <= d && d <= 11.0 -> 2
                        12.0 <= d && d <= 19.0 -> 3
                        20.0 <= d && d <= 28.0 -> 4
                        29.0 <= d && d <= 38.0 -> 5
                        39.0 <= d && d <= 49.0 -> 6
                        50.0 <= d && d <= 61.0 -> 7
                        62.0 <= d && d <= 74.0 -> 8
                        75.0 <= d && d <= 88.0 -> 9
                        89.0 <= d && d <= 102.0 -> 10
                        103.0 <= d && d <= 117.0 -> 11
                        118.0f <= speed -> 12
                        else -> -1
                    }
                }
                // For a "set" entry of "a" and a speed of 30, the result is
                // "beaufort_scale/a/5.webp".
                return "beaufort_scale/" + ((this.formatter as Map<String, *>)["set"] as String?) + "/" + level + ".webp"
            }
        }
    }
}
