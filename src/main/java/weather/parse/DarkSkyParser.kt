/*
 * Turns a forecast JSON string with a top-level "timezone", a "currently" object and a
 * "daily.data" array into a WeatherData. parseCurrent first builds a WeatherDataCurrent from
 * "currently". It then walks "daily.data" into Daily.Day entries and copies the first day's high,
 * low, sunrise and sunset into the current block. toIcon maps icon strings to WeatherData.Icon for
 * both passes. The timezone is read once and shared by both passes to turn epoch-second times into
 * local times through DateUtil.toDate.
 */
package weather.parse

import dates.DateUtil
import location.GeoCoordinates
import numbers.FloatRounder

import mobi.cylerix.photowheater.data.weather.models.WeatherData
import mobi.cylerix.photowheater.data.weather.models.WeatherDataCurrent

import org.json.JSONObject

class DarkSkyParser {
    companion object {
        /**
         * Day and night variants collapse into one icon, so the result carries no day/night
         * distinction; any string not listed gives UNKNOWN rather than throwing.
         */
        @JvmStatic
        fun toIcon(icon: String): WeatherData.Icon = when(icon) {
            "clear-day" -> WeatherData.Icon.CLEAR
            "clear-night" -> WeatherData.Icon.CLEAR
            "rain" -> WeatherData.Icon.RAIN
            "snow" -> WeatherData.Icon.SNOW
            "sleet" -> WeatherData.Icon.SLEET
            "wind" -> WeatherData.Icon.WIND
            "fog" -> WeatherData.Icon.FOG
            "cloudy" -> WeatherData.Icon.CLOUDY
            "partly-cloudy-day" -> WeatherData.Icon.PARTLY_CLOUDY
            "partly-cloudy-night" -> WeatherData.Icon.PARTLY_CLOUDY
            else -> WeatherData.Icon.UNKNOWN
        }
    }

    /**
     * A null json yields an empty WeatherData with current and daily unset. Malformed JSON, or a
     * key holding the wrong type, throws JSONException out of this method. Each field is set only
     * when its key exists, so absent keys leave the model's defaults.
     */
    fun parseCurrent(json: String?, site: String?, geoCoords: GeoCoordinates?): WeatherData {
        val data = WeatherData()
        if (json != null) {
            val currentRoot = JSONObject(json)
            // Read before both sections because current and daily times are converted with it;
            // when it is absent, localTime is never set on either.
            var timezone: String? = null
            if (currentRoot.has("timezone")) {
                timezone = currentRoot.getString("timezone")
            }
            if (currentRoot.has("currently")) {
                val current = WeatherDataCurrent()
                val currently = currentRoot.getJSONObject("currently")
                if (currently.has("apparentTemperature")) {
                    current.apparentTemperature = JsonUtil.readInt("apparentTemperature", currently)
                }
                if (currently.has("temperature")) {
                    current.temperature = JsonUtil.readInt("temperature", currently)
                }
                if (currently.has("humidity")) {
                    // Scaled by 100 before rounding, so a humidity of 0.65 is passed to
                    // FloatRounder.round as 65.0.
                    current.humidity = FloatRounder.round(currently.getDouble("humidity") * 100)
                }
                if (currently.has("precipIntensity")) {
                    current.precip = JsonUtil.readInt("precipIntensity", currently)
                }
                if (currently.has("summary")) {
                    current.summary = currently.getString("summary")
                }
                if (currently.has("uvIndex")) {
                    current.uvIndex = JsonUtil.readInt("uvIndex", currently)
                }
                if (currently.has("windBearing")) {
                    current.windDirection = JsonUtil.readInt("windBearing", currently)
                }
                if (currently.has("windSpeed")) {
                    current.windSpeed = JsonUtil.readInt("windSpeed", currently)
                }
                if (currently.has("windGust")) {
                    current.windGust = JsonUtil.readInt("windGust", currently)
                }
                if (currently.has("icon")) {
                    // The current block stores the enum's name as a string, whereas daily entries
                    // store the enum value itself.
                    current.icon = toIcon(currently.getString("icon")).name
                }
                if (currently.has("pressure")) {
                    current.pressure = JsonUtil.readInt("pressure", currently)
                }
                // Requires "time" whenever a timezone exists, because getLong throws if it is
                // missing. The seconds value is multiplied by 1000, so 1500000000 becomes
                // 1500000000000 milliseconds for DateUtil.toDate.
                timezone?.let {
                    current.localTime = DateUtil.toDate(currently.getLong("time") * 1000, it).getTime()
                }
                data.current = current
            }
            // Parsed after "currently" so data.current already exists for the first-day copies
            // below; with no "currently" block, the ?. assignments do nothing.
            if (currentRoot.has("daily")) {
                val daily = WeatherData.Daily()
                val dailyObj = currentRoot.getJSONObject("daily")
                if (dailyObj.has("data")) {
                    val dataArr = dailyObj.getJSONArray("data")
                    val size = dataArr.length()
                    for (i in 0 until size) {
                        val day = dataArr.getJSONObject(i)
                        val entry = WeatherData.Daily.Day()
                        if (day.has("temperatureHigh")) {
                            entry.temperatureHigh = FloatRounder.round(day.getDouble("temperatureHigh"))
                            // Only the first array element feeds the daily high and low of the
                            // current block.
                            if (i == 0) data.current?.temperatureHigh = entry.temperatureHigh
                        }
                        if (day.has("temperatureLow")) {
                            entry.temperatureLow = FloatRounder.round(day.getDouble("temperatureLow"))
                            if (i == 0) data.current?.temperatureLow = entry.temperatureLow
                        }
                        if (day.has("sunriseTime")) {
                            entry.sunriseTime = day.getLong("sunriseTime")
                            // With a timezone, the stored value becomes DateUtil.toDate's time for
                            // seconds×1000. Without one, the raw epoch seconds from the JSON are
                            // kept.
                            if (timezone != null) {
                                entry.sunriseTime = DateUtil.toDate(entry.sunriseTime!! * 1000, timezone).getTime()
                            }
                            if (i == 0) data.current?.sunriseTime = entry.sunriseTime
                        }
                        if (day.has("sunsetTime")) {
                            entry.sunsetTime = day.getLong("sunsetTime")
                            if (timezone != null) {
                                entry.sunsetTime = DateUtil.toDate(entry.sunsetTime!!*1000, timezone).getTime()
                            }
                            if (i == 0) data.current?.sunsetTime = entry.sunsetTime
                        }
                        if (day.has("humidity")) {
                            entry.humidity = FloatRounder.round(day.getDouble("humidity") * 100)
                        }
                        if (day.has("precipIntensity")) {
                            entry.precip = JsonUtil.readInt("precipIntensity", day)
                        }
                        if (day.has("summary")) {
                            entry.summary = day.getString("summary")
                        }
                        if (day.has("uvIndex")) {
                            entry.uvIndex = JsonUtil.readInt("uvIndex", day)
                        }
                        if (day.has("windBearing")) {
                            entry.windDirection = JsonUtil.readInt("windBearing", day)
                        }
                        if (day.has("windSpeed")) {
                            entry.windSpeed = JsonUtil.readInt("windSpeed", day)
                        }
                        if (day.has("windGust")) {
                            entry.windGust = JsonUtil.readInt("windGust", day)
                        }
                        if (day.has("icon")) {
                            entry.icon = toIcon(day.getString("icon"))
                        }
                        timezone?.let {
                            entry.localTime = DateUtil.toDate(day.getLong("time") * 1000, it).getTime()
                        }
                        // Entries are appended in array order, so days[0] is the same day whose
                        // values were copied into current.
                        daily.days.add(entry)
                    }
                    // Assigned only when "data" exists; a "daily" object without it leaves
                    // data.daily unset.
                    data.daily = daily
                }
            }
        }
        return data
    }
}
