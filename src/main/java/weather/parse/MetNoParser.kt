/*
 * Builds WeatherData from forecast JSON whose "forecast" array holds timed entries (parseForecast)
 * or dated daily entries (parseDaily). parseForecast folds entries into one WeatherDataCurrent,
 * stops at the first entry dated after the present moment and computes sun times through
 * EventUtils.calculateSunTimes. It then looks for a daily entry on the matched calendar day to
 * replace those sun times and copy the high and low. Both parsers capitalise the summary phrase
 * and map the "symbol" code with iconFromSymbol, which reads single digits at fixed positions and
 * consults wind speed. The two SimpleDateFormat fields are shared parser state.
 */
package weather.parse

import app.events.EventUtils
import location.GeoCoordinates

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import mobi.cylerix.photowheater.data.weather.models.WeatherData
import mobi.cylerix.photowheater.data.weather.models.WeatherDataCurrent

import org.json.JSONException
import org.json.JSONObject

class MetNoParser {
    /**
     * SimpleDateFormat keeps mutable state while parsing, so one MetNoParser instance should not
     * parse on two threads at once. The Z in the pattern requires a numeric offset such as +0200
     * after the minutes.
     */
    val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.getDefault())
    /**
     * Date-only strings parse to midnight in the device's default time zone.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    /**
     * Throws JSONException for malformed json or wrongly typed keys, such as getInt on text. A
     * null json still returns a WeatherData whose daily block comes from parseDaily.
     */
    fun parseForecast(json: String?, site: String?, geoCoords: GeoCoordinates) : WeatherData {
        val data = WeatherData()
        // Holds the calendar of the last entry accepted as current. It stays null when no entry
        // had a parsable time, which skips the daily lookup below.
        var matchedCalendar: Calendar? = null
        if (json != null) {
            val currentRoot = JSONObject(json)
            if (currentRoot.has("forecast")) {
                val forecastArray = currentRoot.getJSONArray("forecast")
                val current = WeatherDataCurrent()
                if (forecastArray.length() > 0) {
                    val currentTimeMillis = System.currentTimeMillis()
                    var count = 0
                    val size = forecastArray.length()
                    // Take entries at 10:00, 11:00 and 12:00 with the clock at 11:30: the first
                    // two are applied in turn and the loop breaks at 12:00, so current reflects
                    // 11:00. If all three lay in the future, only 10:00 would be used. Fields are
                    // applied for every entry reached, so later entries overwrite earlier values,
                    // and a key missing from an entry keeps the previous entry's value.
                    for (i in 0 until size) {
                        val forecast = forecastArray.getJSONObject(i)
                        if (forecast.has("time")) {
                            try {
                                val parsedDate = dateTimeFormat.parse(forecast.getString("time"))
                                if (parsedDate != null) {
                                    // stop at the first future entry once at least one entry was read
                                    if (currentTimeMillis < parsedDate.time && count != 0) {
                                        break
                                    } else {
                                        val forecastCalendar = Calendar.getInstance()
                                        forecastCalendar.setTimeInMillis(parsedDate.time)
                                        matchedCalendar = forecastCalendar
                                        try {
                                            current.localTime = parsedDate.time
                                            val timeZone: TimeZone = Calendar.getInstance().timeZone
                                            // The offset is for the device's default zone at that
                                            // instant, converted from milliseconds to minutes, so
                                            // 7200000 ms gives 120.
                                            val times: Pair<Long, Long> = EventUtils.calculateSunTimes(
                                                parsedDate.time,
                                                timeZone.getOffset(parsedDate.time) / 60000,
                                                geoCoords.latitude,
                                                geoCoords.longitude
                                            )
                                            current.sunriseTime = times.first
                                            current.sunsetTime = times.second
                                        } catch (e: Exception) {
                                            // Failures in the sun-time calculation are printed and
                                            // swallowed, so the entry's remaining fields are still
                                            // read.
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        if (forecast.has("feelsLikeTemp")) {
                            current.apparentTemperature = forecast.getInt("feelsLikeTemp")
                        }
                        if (forecast.has("relHumidity")) {
                            current.humidity = forecast.getInt("relHumidity")
                        }
                        if (forecast.has("precipAccum")) {
                            // An explicit JSON null sets precip to null instead of letting getInt
                            // throw.
                            current.precip = if (!forecast.isNull("precipAccum"))
                                forecast.getInt("precipAccum")
                            else null
                        }
                        if (forecast.has("pressure")) {
                            current.pressure = JsonUtil.readInt("pressure", forecast)
                        }
                        if (forecast.has("symbolPhrase")) {
                            // Only the first character is title-cased with the default locale, so
                            // "light rain" becomes "Light rain"; an empty phrase is stored
                            // unchanged.
                            var phrase = forecast.getString("symbolPhrase")
                            if (phrase.isNotEmpty()) {
                                val firstLetter = phrase[0]
                                val upper = if (firstLetter.isLowerCase())
                                    firstLetter.titlecase(Locale.getDefault())
                                else firstLetter.toString()
                                phrase = upper + phrase.substring(1)
                            }
                            current.summary = phrase
                        }
                        if (forecast.has("temperature")) {
                            current.temperature = forecast.getInt("temperature")
                        }
                        if (forecast.has("uvIndex")) {
                            current.uvIndex = forecast.getInt("uvIndex")
                        }
                        if (forecast.has("windDirString")) {
                            // Only the eight listed compass strings map to degrees; anything else,
                            // for example "NNE", sets windDirection to null.
                            current.windDirection =
                                when (forecast.getString("windDirString")) {
                                    "N" -> 0
                                    "S" -> 180
                                    "E" -> 90
                                    "W" -> 270
                                    "NE" -> 45
                                    "SE" -> 135
                                    "SW" -> 225
                                    "NW" -> 315
                                    else -> null
                                }
                        }
                        if (forecast.has("windGust")) {
                            current.windGust = forecast.getInt("windGust")
                        }
                        if (forecast.has("windSpeed")) {
                            current.windSpeed = forecast.getInt("windSpeed")
                        }
                        // windSpeed is parsed before symbol because iconFromSymbol reads
                        // current.windSpeed; if this entry lacks windSpeed, the previous entry's
                        // value is used.
                        if (forecast.has("symbol")) {
                            current.icon = iconFromSymbol(forecast.getString("symbol"),
                                current.windSpeed).name
                        }
                        // Set at the end of every iteration, even for entries without a time, so
                        // an untimed first entry also enables the future-time break.
                        count = 1
                    }
                    // Attached whenever the array is non-empty, even if no entry carried a
                    // parsable time.
                    data.current = current
                }
            }
        }
        val forecastDaily = parseDaily(null)
        if (matchedCalendar != null) {
            val dayCalendar = Calendar.getInstance()
            // Matches on both YEAR and DAY_OF_YEAR in the default calendar, so the same date a
            // year apart does not match; a day with no localTime is compared as epoch 0.
            val matchingDay = forecastDaily.days.firstOrNull {
                dayCalendar.setTimeInMillis(it.localTime ?: 0)
                matchedCalendar.get(Calendar.YEAR) == dayCalendar.get(Calendar.YEAR) &&
                        matchedCalendar.get(Calendar.DAY_OF_YEAR) == dayCalendar.get(Calendar.DAY_OF_YEAR) }
            if (matchingDay != null) {
                // The daily sunrise and sunset replace the values computed by calculateSunTimes
                // for the current entry.
                data.current?.let {
                    it.sunriseTime = matchingDay.sunriseTime
                    it.sunsetTime = matchingDay.sunsetTime
                    it.temperatureHigh = matchingDay.temperatureHigh
                    it.temperatureLow = matchingDay.temperatureLow
                }
            }
        }
        data.daily = forecastDaily
        return data
    }

    @Throws(JSONException::class)
    fun parseDaily(json: String?): WeatherData.Daily {
        val daily = WeatherData.Daily()
        if (json != null) {
            val currentRoot = JSONObject(json)
            if (currentRoot.has("forecast")) {
                val forecastArray = currentRoot.getJSONArray("forecast")
                val size = forecastArray.length()
                for (i in 0 until size) {
                    val forecast = forecastArray.getJSONObject(i)
                    val day = WeatherData.Daily.Day()
                    if (forecast.has("date")) {
                        var parsedDate: Date? = null
                        try {
                            parsedDate = dateFormat.parse(forecast.getString("date"))
                        } catch (e: Exception) {}
                        if (parsedDate != null) {
                            day.localTime = parsedDate.time
                        }
                    }
                    if (forecast.has("sunriseEpoch")) {
                        // Epoch seconds are multiplied by 1000 into milliseconds, with no time
                        // zone adjustment.
                        day.sunriseTime = forecast.getLong("sunriseEpoch") * 1000
                    }
                    if (forecast.has("sunsetEpoch")) {
                        day.sunsetTime = forecast.getLong("sunsetEpoch") * 1000
                    }
                    if (forecast.has("minRelHumidity")) {
                        // The average uses integer division: min 41 and max 70 give 111 / 2 = 55.
                        // With only the min present, the min is stored; with only the max present,
                        // humidity stays unset.
                        var humidity = forecast.getInt("minRelHumidity")
                        if (forecast.has("maxRelHumidity")) {
                            humidity = (forecast.getInt("maxRelHumidity") + humidity) / 2
                        }
                        day.humidity = humidity
                    }
                    if (forecast.has("precipAccum")) {
                        day.precip = forecast.getInt("precipAccum")
                    }
                    if (forecast.has("symbolPhrase")) {
                        var phrase = forecast.getString("symbolPhrase")
                        if (phrase.isNotEmpty()) {
                            val firstLetter = phrase[0]
                            val upper = if (firstLetter.isLowerCase())
                                firstLetter.titlecase(Locale.getDefault())
                            else firstLetter.toString()
                            phrase = upper + phrase.substring(1)
                        }
                        day.summary = phrase
                    }
                    if (forecast.has("maxTemp")) {
                        day.temperatureHigh = forecast.getInt("maxTemp")
                    }
                    if (forecast.has("minTemp")) {
                        day.temperatureLow = forecast.getInt("minTemp")
                    }
                    if (forecast.has("uvIndex")) {
                        day.uvIndex = forecast.getInt("uvIndex")
                    }
                    if (forecast.has("windDir")) {
                        day.windDirection = forecast.getInt("windDir")
                    }
                    if (forecast.has("maxWindGust")) {
                        day.windGust = forecast.getInt("maxWindGust")
                    }
                    if (forecast.has("maxWindSpeed")) {
                        day.windSpeed = forecast.getInt("maxWindSpeed")
                    }
                    if (forecast.has("symbol")) {
                        // maxWindSpeed is read above so that the wind check inside iconFromSymbol
                        // sees this day's value.
                        day.icon = iconFromSymbol(forecast.getString("symbol"), day.windSpeed)
                    }
                    daily.days.add(day)
                }
            }
        }
        return daily
    }

    companion object {
        @JvmStatic
        fun iconFromSymbol(symbol: String, windSpeed: Int?): WeatherData.Icon {
            val type = Character.getNumericValue(symbol[2])
            if (type > 0) {
                // A 4 at index 2 takes precedence over the index-3 digit, so 4 followed by 2 gives
                // THUNDER, not SNOW.
                if (type == 4) {
                    return WeatherData.Icon.THUNDER
                }
                val intensity = Character.getNumericValue(symbol[3])
                return if (intensity == 0) WeatherData.Icon.RAIN
                else if (intensity == 1) WeatherData.Icon.SLEET
                else if (intensity == 2) WeatherData.Icon.SNOW
                else WeatherData.Icon.UNKNOWN
            }
            // Wind is considered only when index 2 is not positive, so a strong wind with a
            // positive index 2 still yields a precipitation icon. A null speed skips this check; a
            // speed of 30 gives WIND and 29 does not.
            if (windSpeed != null && windSpeed >= 30) {
                return WeatherData.Icon.WIND
            }
            // A non-digit, or any value above 6 at index 1, gives UNKNOWN.
            val cloudCover = Character.getNumericValue(symbol[1])
            return when (cloudCover) {
                0 -> WeatherData.Icon.SUNNY
                1 -> WeatherData.Icon.CLEAR
                2 -> WeatherData.Icon.PARTLY_CLOUDY
                3, 4, 5 -> WeatherData.Icon.CLOUDY
                6 -> WeatherData.Icon.FOG
                else -> WeatherData.Icon.UNKNOWN
            }
        }
    }
}
