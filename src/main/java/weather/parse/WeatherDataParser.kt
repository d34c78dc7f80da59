/*
 * Turns a JSON weather response into a WeatherData whose current entry describes a single day:
 * sunrise and sunset come from that day's astronomy block, the high and low from its daily fields,
 * and the remaining readings from the one hourly entry that sits closest to the present time under
 * TimeDistanceComparator. Every nested key is checked with has before it is read, so missing parts
 * leave the matching fields unassigned rather than failing. Malformed JSON or time text raises
 * JSONException or ParseException straight out of parse. Nothing else in the file is needed before
 * parse is called.
 */
package weather.parse

import comparators.TimeDistanceComparator
import events.DrawerRefreshEvent
import location.GeoCoordinates
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import mobi.cylerix.photowheater.data.weather.models.WeatherDataCurrent
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

/**
 * Each parse call builds its own formatters, lists and result objects, so separate calls share
 * nothing except the helper field.
 */
class WeatherDataParser {
    @JvmField
    val helper = DrawerRefreshEvent(16)

    @Throws(ParseException::class, JSONException::class)
    fun parse(json: String?, site: String?, coordinates: GeoCoordinates): WeatherData {
        // If json is null, or the response has no non-empty data.weather array, this object is
        // returned with current never assigned.
        val parsedData = WeatherData()
        if (json != null) {
            val root = JSONObject(json)
            if (root.has("data")) {
                val data = root.getJSONObject("data")
                if (data.has("weather")) {
                    val weatherArray = data.getJSONArray("weather")
                    if (weatherArray.length() > 0) {
                        val current = WeatherDataCurrent()
                        // Only the first day in the weather array is read, and any later days are
                        // ignored.
                        val day = weatherArray.getJSONObject(0)

                        var parsedDate: String? = null

                        if (day.has("date")) {
                            parsedDate = day.getString("date")
                        }

                        if (day.has("astronomy")) {
                            val astronomyArray = day.getJSONArray("astronomy")
                            if (astronomyArray.length() > 0) {
                                val astronomy = astronomyArray.getJSONObject(0)


                                // Sunrise and sunset need the day's date to become full
                                // timestamps, so when "date" is missing neither is set, even if
                                // astronomy is present.
                                if (parsedDate != null) {
                                    if (astronomy.has("sunrise")) {
                                        val dateStr = StringBuilder().run {
                                            append(parsedDate)
                                            append(" ")
                                            append(astronomy.getString("sunrise"))
                                            toString()
                                        }
                                        // The day from "date" is joined to a 12-hour time such as
                                        // "06:45 AM". The "a" marker is matched against
                                        // English AM/PM strings, and a mismatch throws
                                        // ParseException out of parse.
                                        val date: Date = SimpleDateFormat("yyyy-MM-dd KK:mm a", Locale.US).parse(dateStr)
                                        // The timestamp is stored in epoch milliseconds and is
                                        // interpreted in the device's default time zone, because
                                        // the formatter uses that zone.
                                        current.sunriseTime = date.time

                                    }
                                    if (astronomy.has("sunset")) {
                                        val dateStr = StringBuilder().run {
                                            append(parsedDate)
                                            append(" ")
                                            append(astronomy.getString("sunset"))
                                            toString()
                                        }
                                        // This uses the same pattern as sunrise, so a malformed
                                        // sunset time also throws ParseException out of parse.
                                        val date: Date = SimpleDateFormat("yyyy-MM-dd KK:mm a", Locale.US).parse(dateStr)
                                        current.sunsetTime = date.time
                                    }
                                }
                            }
                        }
                        if (day.has("maxtempC")) {
                            current.temperatureHigh = JsonUtil.readInt("maxtempC", day)
                        }
                        if (day.has("mintempC")) {
                            current.temperatureLow = JsonUtil.readInt("mintempC", day)
                        }
                        if (day.has("hourly")) {
                            val hourlyArray = day.getJSONArray("hourly")
                            // The two lists run in parallel: hourTimes[k] was parsed from
                            // hourlyArray[hourIndices[k]]. Entries without "time" are skipped, and
                            // the mapping back to the JSON array still holds.
                            val hourTimes = ArrayList<Date>()
                            val hourIndices = ArrayList<Int>()
                            val length = hourlyArray.length()
                            for (i in 0 until length) {
                                val hour = hourlyArray.getJSONObject(i)
                                if (hour.has("time")) {
                                    val timeText: String = hour.getString("time")
                                    // Midnight comes as "0", which the "hmm" pattern cannot parse
                                    val time24 = if ("0" == timeText) "000" else timeText
                                    // The digits before the last two become the hour and the last
                                    // two the minutes, so "300" parses as 3:00. The resulting Date
                                    // carries only a time of day and no calendar day from the
                                    // response.
                                    hourTimes.add(SimpleDateFormat("hmm", Locale.getDefault()).parse(time24))
                                    hourIndices.add(i)
                                }
                            }
                            val time = Date().time
                            val referenceTime = ReferenceTime(time)
                            // Use the hourly entry chosen relative to the current time
                            val closestIndex = if (hourTimes.isEmpty()) -1 else
                                hourTimes.indexOf(Collections.min(hourTimes, TimeDistanceComparator(referenceTime, 2)))
                            // When no entry had a parseable time, the empty object makes every has
                            // check below false, so all hourly fields stay unassigned.
                            val closestHour = if (closestIndex < 0) JSONObject() else hourlyArray.getJSONObject(hourIndices[closestIndex])
                            if (closestHour.has("uvIndex")) {
                                current.uvIndex = JsonUtil.readInt("uvIndex", closestHour)
                            }
                            if (closestHour.has("tempC")) {
                                current.temperature = JsonUtil.readInt("tempC", closestHour)
                            }
                            if (closestHour.has("windspeedKmph")) {
                                current.windSpeed = JsonUtil.readInt("windspeedKmph", closestHour)
                            }
                            if (closestHour.has("WindGustKmph")) {
                                current.windGust = JsonUtil.readInt("WindGustKmph", closestHour)
                            }
                            if (closestHour.has("winddirDegree")) {
                                current.windDirection = JsonUtil.readInt("winddirDegree", closestHour)
                            }
                            if (closestHour.has("precipMM")) {
                                current.precip = JsonUtil.readInt("precipMM", closestHour)
                            }
                            if (closestHour.has("humidity")) {
                                current.humidity = JsonUtil.readInt("humidity", closestHour)
                            }
                            if (closestHour.has("pressure")) {
                                current.pressure = JsonUtil.readInt("pressure", closestHour)
                            }
                            if (closestHour.has("FeelsLikeC")) {
                                current.apparentTemperature =
                                    JsonUtil.readInt(
                                        "FeelsLikeC",
                                        closestHour
                                    )
                            }
                            if (closestHour.has("weatherCode")) {
                                // Numeric condition codes are grouped into icon names. For
                                // example, 299 gives RAIN and 386 gives THUNDER, while any
                                // unlisted code, such as 999, gives UNKNOWN. If weatherCode is
                                // absent, icon is not touched at all, and a value that getInt
                                // cannot read as a number throws JSONException.
                                when (closestHour.getInt("weatherCode")) {
                                    113 -> current.icon = WeatherData.Icon.CLEAR.name
                                    116 -> current.icon = WeatherData.Icon.PARTLY_CLOUDY.name
                                    119, 122 -> current.icon = WeatherData.Icon.CLOUDY.name
                                    143, 248, 260 -> current.icon = WeatherData.Icon.FOG.name
                                    176, 185, 263, 266, 281, 284, 293, 296, 299, 302, 305, 308, 311, 353, 356, 359 -> current.icon =
                                        WeatherData.Icon.RAIN.name
                                    179, 182, 314, 317, 320, 350, 362, 365 -> current.icon =
                                        WeatherData.Icon.SLEET.name
                                    200, 386, 389 -> current.icon = WeatherData.Icon.THUNDER.name
                                    227, 230, 323, 326, 329, 332, 335, 338, 368, 371, 374, 377, 392, 395 -> current.icon =
                                        WeatherData.Icon.SNOW.name
                                    else -> current.icon = WeatherData.Icon.UNKNOWN.name
                                }
                            }
                            if (closestHour.has("weatherDesc")) {
                                val descriptions = closestHour.getJSONArray("weatherDesc")
                                if (descriptions.length() > 0) {
                                    // Only the first description's value becomes the summary, and
                                    // any further entries are ignored.
                                    val description = descriptions.getJSONObject(0)
                                    if (description.has("value")) {
                                        val summary = description.getString("value")
                                        current.summary = summary
                                    }
                                }
                            }
                        }
                        // This is assigned whenever the first day exists, even if every field
                        // inside it stayed unset.
                        parsedData.current = current
                    }
                }
            }
        }
        return parsedData
    }

    init {
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    }
}
