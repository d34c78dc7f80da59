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

class WeatherDataParser {
    @JvmField
    val helper = DrawerRefreshEvent(16)

    @Throws(ParseException::class, JSONException::class)
    fun parse2(res1: String?, res2: String?, coordinates: GeoCoordinates): WeatherData {
        val parsedData = WeatherData()
        if (res1 != null) {
            val obj = JSONObject(res1)
            if (obj.has("data")) {
                val jsonObject = obj.getJSONObject("data")
                if (jsonObject.has("weather")) {
                    val jsonArray = jsonObject.getJSONArray("weather")
                    if (jsonArray.length() > 0) {
                        val current = WeatherDataCurrent()
                        // Only the first day entry is used; later days are ignored.
                        val jsonObject3 = jsonArray.getJSONObject(0)

                        var parsedDate: String? = null

                        if (jsonObject3.has("date")) {
                            parsedDate = jsonObject3.getString("date")
                        }

                        if (jsonObject3.has("astronomy")) {
                            val jsonArray1 = jsonObject3.getJSONArray("astronomy")
                            if (jsonArray1.length() > 0) {
                                val jsonObject1 = jsonArray1.getJSONObject(0)


                                // Sunrise and sunset need the day to form a full timestamp, so
                                // they stay unset when "date" is absent.
                                if (parsedDate != null) {
                                    if (jsonObject1.has("sunrise")) {
                                        val dateStr = StringBuilder().run {
                                            append(parsedDate)
                                            append(" ")
                                            append(jsonObject1.getString("sunrise"))
                                            toString()
                                        }
                                        // The day from "date" is joined to a 12-hour time such as
                                        // "06:45 AM". The "a" marker is matched against
                                        // English AM/PM strings, and a mismatch throws
                                        // ParseException out of parse2.
                                        val date: Date = SimpleDateFormat("yyyy-MM-dd KK:mm a", Locale.US).parse(dateStr)
                                        current.sunriseTime = date.time

                                    }
                                    if (jsonObject1.has("sunset")) {
                                        val dateStr = StringBuilder().run {
                                            append(parsedDate)
                                            append(" ")
                                            append(jsonObject1.getString("sunset"))
                                            toString()
                                        }
                                        val date: Date = SimpleDateFormat("yyyy-MM-dd KK:mm a", Locale.US).parse(dateStr)
                                        current.sunsetTime = date.time
                                    }
                                }
                            }
                        }
                        // Each field is set only when its key is present, so absent keys leave the
                        // WeatherDataCurrent default.
                        if (jsonObject3.has("maxtempC")) {
                            current.temperatureHigh = JsonUtil.readInt("maxtempC", jsonObject3)
                        }
                        if (jsonObject3.has("mintempC")) {
                            current.temperatureLow = JsonUtil.readInt("mintempC", jsonObject3)
                        }
                        if (jsonObject3.has("hourly")) {
                            val jsonArray2 = jsonObject3.getJSONArray("hourly")
                            val arrayList = ArrayList<Date>()
                            val indices = ArrayList<Int>()
                            val length = jsonArray2.length()
                            for (i in 0 until length) {
                                val jsonObject4 = jsonArray2.getJSONObject(i)
                                if (jsonObject4.has("time")) {
                                    val string: String = jsonObject4.getString("time")
                                    // Midnight comes as "0", which the "hmm" pattern cannot parse
                                    val str = if ("0" == string) "000" else string
                                    // "hmm" reads the hour from the leading digits and minutes
                                    // from the last two, so "300" becomes 3:00 on the epoch day in
                                    // the default time zone.
                                    arrayList.add(SimpleDateFormat("hmm", Locale.getDefault()).parse(str))
                                    indices.add(i)
                                }
                            }
                            val time = Date().time
                            val referenceTime = ReferenceTime(time)
                            // Use the hourly entry chosen relative to the current time
                            val indexOf = if (arrayList.isEmpty()) -1 else
                                arrayList.indexOf(Collections.min(arrayList, TimeDistanceComparator(referenceTime, 2)))
                            val jsonObject5 = if (indexOf < 0) JSONObject() else jsonArray2.getJSONObject(indices[indexOf])
                            if (jsonObject5.has("uvIndex")) {
                                current.uvIndex = JsonUtil.readInt("uvIndex", jsonObject5)
                            }
                            if (jsonObject5.has("tempC")) {
                                current.temperature = JsonUtil.readInt("tempC", jsonObject5)
                            }
                            if (jsonObject5.has("windspeedKmph")) {
                                current.windSpeed = JsonUtil.readInt("windspeedKmph", jsonObject5)
                            }
                            if (jsonObject5.has("WindGustKmph")) {
                                current.windGust = JsonUtil.readInt("WindGustKmph", jsonObject5)
                            }
                            if (jsonObject5.has("winddirDegree")) {
                                current.windDirection = JsonUtil.readInt("winddirDegree", jsonObject5)
                            }
                            if (jsonObject5.has("precipMM")) {
                                current.precip = JsonUtil.readInt("precipMM", jsonObject5)
                            }
                            if (jsonObject5.has("humidity")) {
                                current.humidity = JsonUtil.readInt("humidity", jsonObject5)
                            }
                            if (jsonObject5.has("pressure")) {
                                current.pressure = JsonUtil.readInt("pressure", jsonObject5)
                            }
                            if (jsonObject5.has("FeelsLikeC")) {
                                current.apparentTemperature =
                                    JsonUtil.readInt(
                                        "FeelsLikeC",
                                        jsonObject5
                                    )
                            }
                            if (jsonObject5.has("weatherCode")) {
                                // getInt throws JSONException for a non-numeric code. Any code not
                                // listed maps to UNKNOWN, and the icon is stored as the enum name
                                // string.
                                when (jsonObject5.getInt("weatherCode")) {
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
                            // Only the first description's "value" becomes the summary.
                            if (jsonObject5.has("weatherDesc")) {
                                val jsonArray3 = jsonObject5.getJSONArray("weatherDesc")
                                if (jsonArray3.length() > 0) {
                                    val jsonObject6 = jsonArray3.getJSONObject(0)
                                    if (jsonObject6.has("value")) {
                                        val summary = jsonObject6.getString("value")
                                        current.summary = summary
                                    }
                                }
                            }
                        }
                        // Current is attached even when no field inside it was filled.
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
