/*
 * Turns JSON weather responses into WeatherData models: a current-conditions object and a list of
 * daily days. Each entry point takes the first element of the "response" array, reads the optional
 * "tz" from its "profile", and walks its "periods", copying only the keys that are present, so
 * absent keys leave those fields as the model sets them. parseWeather fills both sections from two
 * payloads in one call. parseDailyForecast reads a nested "summary" per period and works out
 * sunrise and sunset from the "loc" coordinates. parseCurrent reads only the first period. All of
 * them derive icons through iconFromCodes, and none keeps state between calls.
 */
package weather.parse

import android.util.Log
import app.events.EventUtils
import dates.DateUtil
import java.util.Calendar
import java.util.TimeZone
import location.GeoCoordinates
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import mobi.cylerix.photowheater.data.weather.models.WeatherData.Icon
import mobi.cylerix.photowheater.data.weather.models.WeatherDataCurrent
import numbers.FloatRounder
import org.json.JSONException
import org.json.JSONObject

/**
 * Has no fields, so a single instance can be shared; only parseWeather needs an instance, and the
 * other parsers live in the companion object.
 */
class WeatherParser() {
    /**
     * Either JSON string may be null, and that section of the result then stays unset. Text that
     * is not a JSON object, or a key whose value has the wrong type, makes org.json throw
     * JSONException, and nothing here catches it.
     */
    fun parseWeather(
        currentJson: String?,
        dailyJson: String?,
        geoCoordinates: GeoCoordinates?
    ): WeatherData {
        // Each section is assigned only once its "periods" array exists, so a caller may get back
        // a WeatherData with neither current nor daily set.
        val weatherData = WeatherData()

        // Parse Current
        if (currentJson != null) {
            val root = JSONObject(currentJson)
            if (root.has("response")) {
                val responseArr = root.getJSONArray("response")
                if (responseArr.length() > 0) {
                    // Only the first response element is read; any further elements are ignored.
                    val respObj = responseArr.getJSONObject(0)
                    val profile = if (respObj.has("profile")) respObj.getJSONObject("profile") else null
                    // tz stays null when "profile" or its "tz" key is missing, and that null is
                    // what DateUtil.toDate then receives for every conversion below.
                    val tz = if (profile != null && profile.has("tz")) profile.getString("tz") else null

                    if (respObj.has("periods")) {
                        val periodsArr = respObj.getJSONArray("periods")
                        // One object is reused for every period, so each period overwrites only
                        // the fields it carries, and values from an earlier period survive when a
                        // later one lacks that key.
                        val current = WeatherDataCurrent()
                        val now = System.currentTimeMillis()
                        // Becomes true after the first period has been copied, so the very first
                        // period is always taken even if it lies in the future.
                        var found = false

                        for (i in 0 until periodsArr.length()) {
                            val periodObj = periodsArr.getJSONObject(i)
                            
                            if (periodObj.has("timestamp")) {
                                // The timestamp is in seconds and becomes milliseconds here, e.g.
                                // 1700000000 becomes 1700000000000.
                                val time = periodObj.getLong("timestamp") * 1000
                                // The loop stops at the first future period after at least one has
                                // been copied, and it stops before that period's fields are
                                // written. With periods at 10:00, 11:00 and 12:00 and now at
                                // 11:30, the 10:00 and 11:00 periods are copied and the loop
                                // breaks at 12:00, leaving the 11:00 values. A period without
                                // "timestamp" can never trigger the break, and its fields are
                                // still copied.
                                if (now < time && found) {
                                    break
                                }
                                val date = DateUtil.toDate(time, tz)
                                current.localTime = date.time
                            }
                            if (periodObj.has("feelslikeC")) {
                                current.apparentTemperature = JsonUtil.readInt("feelslikeC", periodObj)
                            }
                            if (periodObj.has("humidity")) {
                                current.humidity = periodObj.getInt("humidity")
                            }
                            
                            val cloudsCoded = if (periodObj.has("cloudsCoded")) periodObj.getString("cloudsCoded") else null
                            val weatherPrimaryCoded = if (periodObj.has("weatherPrimaryCoded")) periodObj.getString("weatherPrimaryCoded") else null
                            // Runs for every period even when both codes are absent, and
                            // iconFromCodes(null, null) gives UNKNOWN, so such a period replaces
                            // an icon set earlier. The current model stores the enum name as a
                            // string, while the daily Day stores the Icon itself.
                            current.icon = iconFromCodes(cloudsCoded, weatherPrimaryCoded).name
                            
                            if (periodObj.has("precipMM")) {
                                // An explicit JSON null becomes a Kotlin null instead of throwing;
                                // when the key is absent, the value from an earlier period stays.
                                current.precip = if (!periodObj.isNull("precipMM")) JsonUtil.readInt("precipMM", periodObj) else null
                            }
                            if (periodObj.has("pressureMB")) {
                                current.pressure = periodObj.getInt("pressureMB")
                            }
                            if (periodObj.has("weather")) {
                                current.summary = periodObj.getString("weather")
                            }
                            if (periodObj.has("sunrise")) {
                                // The value is read as a double and rounded by FloatRounder before
                                // the seconds-to-milliseconds step, then passed through the
                                // forecast time zone like the timestamp.
                                current.sunriseTime = DateUtil.toDate(FloatRounder.round(periodObj.getDouble("sunrise")) * 1000L, tz).time
                            }
                            if (periodObj.has("sunset")) {
                                current.sunsetTime = DateUtil.toDate(FloatRounder.round(periodObj.getDouble("sunset")) * 1000L, tz).time
                            }
                            if (periodObj.has("avgTempC")) {
                                current.temperature = JsonUtil.readInt("avgTempC", periodObj)
                            }
                            if (periodObj.has("maxTempC")) {
                                current.temperatureHigh = JsonUtil.readInt("maxTempC", periodObj)
                            }
                            if (periodObj.has("minTempC")) {
                                current.temperatureLow = JsonUtil.readInt("minTempC", periodObj)
                            }
                            if (periodObj.has("uvi")) {
                                current.uvIndex = periodObj.getInt("uvi")
                            }
                            if (periodObj.has("windDirDEG")) {
                                current.windDirection = JsonUtil.readInt("windDirDEG", periodObj)
                            }
                            if (periodObj.has("windGustKPH")) {
                                current.windGust = if (!periodObj.isNull("windGustKPH")) JsonUtil.readInt("windGustKPH", periodObj) else null
                            }
                            if (periodObj.has("windSpeedKPH")) {
                                current.windSpeed = JsonUtil.readInt("windSpeedKPH", periodObj)
                            }
                            
                            // Set after the period's fields are written, so the break check above
                            // only applies from the second timestamped period onward.
                            found = true
                        }
                        // Assigned even when "periods" is empty; current then carries only the
                        // model's initial values.
                        weatherData.current = current
                    }
                }
            }
        }

        // Parse Daily
        if (dailyJson != null) {
            val root = JSONObject(dailyJson)
            if (root.has("response")) {
                val responseArr = root.getJSONArray("response")
                if (responseArr.length() > 0) {
                    val respObj = responseArr.getJSONObject(0)
                    val profile = if (respObj.has("profile")) respObj.getJSONObject("profile") else null
                    val tz = if (profile != null && profile.has("tz")) profile.getString("tz") else null
                    
                    if (respObj.has("periods")) {
                        val periodsArr = respObj.getJSONArray("periods")
                        // Gets one Day per period in array order, with no filtering by time, so
                        // past periods are kept as well.
                        val daily = WeatherData.Daily()

                        for (i in 0 until periodsArr.length()) {
                            val periodObj = periodsArr.getJSONObject(i)
                            // A new Day is made for each period, so unlike the current loop no
                            // values carry over from one period to the next.
                            val day = WeatherData.Daily.Day()
                            
                            if (periodObj.has("timestamp")) {
                                val time = periodObj.getLong("timestamp") * 1000
                                day.localTime = DateUtil.toDate(time, tz).time
                            }
                            if (periodObj.has("maxTempC")) {
                                day.temperatureHigh = JsonUtil.readInt("maxTempC", periodObj)
                            }
                            if (periodObj.has("minTempC")) {
                                day.temperatureLow = JsonUtil.readInt("minTempC", periodObj)
                            }
                            if (periodObj.has("humidity")) {
                                day.humidity = JsonUtil.readInt("humidity", periodObj)
                            }
                            
                            val cloudsCoded = if (periodObj.has("cloudsCoded")) periodObj.getString("cloudsCoded") else null
                            val weatherPrimaryCoded = if (periodObj.has("weatherPrimaryCoded")) periodObj.getString("weatherPrimaryCoded") else null
                            // Stores the Icon enum itself, and again gets UNKNOWN when both codes
                            // are missing.
                            day.icon = iconFromCodes(cloudsCoded, weatherPrimaryCoded)
                            
                            if (periodObj.has("windSpeedKPH")) {
                                day.windSpeed = JsonUtil.readInt("windSpeedKPH", periodObj)
                            }
                            if (periodObj.has("windDirDEG")) {
                                day.windDirection = JsonUtil.readInt("windDirDEG", periodObj)
                            }
                            if (periodObj.has("windGustKPH")) {
                                day.windGust = if (!periodObj.isNull("windGustKPH")) JsonUtil.readInt("windGustKPH", periodObj) else null
                            }
                            if (periodObj.has("weather")) {
                                day.summary = periodObj.getString("weather")
                            }
                            if (periodObj.has("sunrise")) {
                                day.sunriseTime = DateUtil.toDate(FloatRounder.round(periodObj.getDouble("sunrise")) * 1000L, tz).time
                            }
                            if (periodObj.has("sunset")) {
                                day.sunsetTime = DateUtil.toDate(FloatRounder.round(periodObj.getDouble("sunset")) * 1000L, tz).time
                            }
                            if (periodObj.has("precipMM")) {
                                day.precip = if (!periodObj.isNull("precipMM")) JsonUtil.readInt("precipMM", periodObj) else null
                            }
                            
                            // Every period is added, even one with none of the keys above.
                            daily.days.add(day)
                        }
                        weatherData.daily = daily
                    }
                }
            }
        }

        return weatherData
    }

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun parseDailyForecast(json: String?): WeatherData.Daily {
            val daily = WeatherData.Daily()
            if (json != null) {
                val root = JSONObject(json)
                if (root.has("response")) {
                    val responseArr = root.getJSONArray("response")
                    if (responseArr.length() > 0) {
                        val respObj = responseArr.getJSONObject(0)
                        val profile = if (respObj.has("profile")) respObj.getJSONObject("profile") else null
                        val tz = if (profile != null && profile.has("tz")) profile.getString("tz") else null
                        
                        var lat: Double? = null
                        var lon: Double? = null
                        // Both "lat" and "long" must be present for sun times to be computed; with
                        // either missing, each day is still parsed but has no sunrise or sunset.
                        if (respObj.has("loc")) {
                            val loc = respObj.getJSONObject("loc")
                            // Logs the raw location object at debug level for every call.
                            Log.d("DataViewModel", "loc = $loc")
                            if (loc.has("lat")) lat = loc.getDouble("lat")
                            if (loc.has("long")) lon = loc.getDouble("long")
                        }

                        if (respObj.has("periods")) {
                            val periodsArr = respObj.getJSONArray("periods")
                            for (i in 0 until periodsArr.length()) {
                                val periodObj = periodsArr.getJSONObject(i)
                                if (periodObj.has("summary")) {
                                    val summary = periodObj.getJSONObject("summary")
                                    val day = WeatherData.Daily.Day()
                                    Log.d("DataViewModel", "summary = $summary")
                                    // isNull is true both for a missing key and for an explicit
                                    // JSON null, so either case leaves localTime and the sun times
                                    // unset.
                                    if (!summary.isNull("timestamp")) {
                                        val time = DateUtil.toDate(summary.getLong("timestamp") * 1000, tz).time
                                        day.localTime = time
                                        
                                        // Sun times need the day's instant, so they are computed
                                        // only inside the timestamp branch.
                                        if (lat != null && lon != null) {
                                            try {
                                                // TimeZone.getTimeZone returns GMT for an ID it does
                                                // not recognise, so an unknown "tz" value gives an
                                                // offset of 0 instead of failing.
                                                val cal = if (tz != null) Calendar.getInstance(TimeZone.getTimeZone(tz)) else Calendar.getInstance()
                                                // This is the forecast location's "tz" at that
                                                // instant, or the device's default time zone when
                                                // "tz" is absent.
                                                // Milliseconds become minutes, e.g. 7200000 becomes
                                                // 120.
                                                val offsetMinutes = cal.timeZone.getOffset(time) / 60000
                                                // Receives the day's millisecond time, the offset in
                                                // minutes and the coordinates, and returns a pair
                                                // whose first item is stored as sunrise and second
                                                // as sunset. Any exception is printed and swallowed,
                                                // so the day is still added, just without sun times.
                                                val sunTimes = EventUtils.calculateSunTimes(
                                                    time,
                                                    offsetMinutes,
                                                    lat,
                                                    lon
                                                )
                                                day.sunriseTime = sunTimes.first
                                                day.sunsetTime = sunTimes.second
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                    if (summary.has("temp")) {
                                        val temp = summary.getJSONObject("temp")
                                        // Each value is guarded separately, so a null "maxC" still
                                        // lets "minC" be read.
                                        if (!temp.isNull("maxC")) day.temperatureHigh = temp.getInt("maxC")
                                        if (!temp.isNull("minC")) day.temperatureLow = temp.getInt("minC")
                                    }
                                    if (summary.has("rh")) {
                                        val rh = summary.getJSONObject("rh")
                                        if (!rh.isNull("avg")) day.humidity = rh.getInt("avg")
                                    }
                                    if (summary.has("wind")) {
                                        val wind = summary.getJSONObject("wind")
                                        // Gust and average speed are read through
                                        // JsonUtil.readInt, while the other summary values use
                                        // getInt directly.
                                        if (!wind.isNull("gustKPH")) day.windGust = JsonUtil.readInt("gustKPH", wind)
                                        if (!wind.isNull("avgKPH")) day.windSpeed = JsonUtil.readInt("avgKPH", wind)
                                    }
                                    if (summary.has("precip")) {
                                        val precip = summary.getJSONObject("precip")
                                        if (!precip.isNull("totalMM")) day.precip = precip.getInt("totalMM")
                                    }
                                    if (summary.has("solrad")) {
                                        val solrad = summary.getJSONObject("solrad")
                                        // Solar radiation is filled only by this parser; the other
                                        // paths never set it.
                                        if (!solrad.isNull("avgWM2")) day.solarRadiation = solrad.getInt("avgWM2")
                                    }
                                    
                                    // The average sky value is mapped onto the same cloud codes
                                    // iconFromCodes accepts. For example, avg 50 falls in 34..66
                                    // and gives "SC", which yields PARTLY_CLOUDY unless the
                                    // weather code overrides it. A value outside 0..100 leaves sky
                                    // null.
                                    var sky: String? = null
                                    if (summary.has("sky")) {
                                        val skyObj = summary.getJSONObject("sky")
                                        if (!skyObj.isNull("avg")) {
                                            val skyAvg = skyObj.getInt("avg")
                                            when (skyAvg) {
                                                in 0..33 -> sky = "FW"
                                                in 34..66 -> sky = "SC"
                                                in 67..100 -> sky = "OV"
                                            }
                                        }
                                    }
                                    
                                    if (summary.has("weather")) {
                                        val weather = summary.getJSONObject("weather")
                                        if (!weather.isNull("phrase")) day.summary = weather.getString("phrase")
                                        // The icon is set only when "primaryCoded" is present, so
                                        // a sky value alone never reaches the day's icon.
                                        if (!weather.isNull("primaryCoded")) {
                                            day.icon = iconFromCodes(sky, weather.getString("primaryCoded"))
                                        }
                                    }
                                    // Added whenever a "summary" object exists, even if every
                                    // nested value was absent or null.
                                    daily.days.add(day)
                                }
                            }
                        }
                    }
                }
            }
            return daily
        }
        
        @JvmStatic
        @Throws(JSONException::class)
        fun parseCurrent(json: String?): WeatherData {
            val weatherData = WeatherData()
            if (json != null) {
                val root = JSONObject(json)
                if (root.has("response")) {
                    val responseArr = root.getJSONArray("response")
                    if (responseArr.length() > 0) {
                        val respObj = responseArr.getJSONObject(0)
                        val profile = if (respObj.has("profile")) respObj.getJSONObject("profile") else null
                        val tz = if (profile != null && profile.has("tz")) profile.getString("tz") else null
                        
                        // Divided by 60 to give the minute offset that calculateSunTimes receives,
                        // e.g. 3600 becomes 60 and -16200 becomes -270; when it is absent, 0 is
                        // used. This one offset is applied as-is, unlike the daily parser, which
                        // looks the offset up at each day's instant.
                        val tzoffset = if (profile != null && profile.has("tzoffset")) profile.getInt("tzoffset") / 60 else 0

                        var lat: Double? = null
                        var lon: Double? = null
                        if (respObj.has("loc")) {
                            val loc = respObj.getJSONObject("loc")
                            if (loc.has("lat")) lat = loc.getDouble("lat")
                            if (loc.has("long")) lon = loc.getDouble("long")
                        }

                        if (respObj.has("periods")) {
                            val periodsArr = respObj.getJSONArray("periods")
                            val current = WeatherDataCurrent()
                            // An empty "periods" array still yields a current object, with no
                            // fields copied.
                            if (periodsArr.length() > 0) {
                                val periodObj = periodsArr.getJSONObject(0)
                                if (periodObj.has("timestamp")) {
                                    val time = DateUtil.toDate(periodObj.getLong("timestamp") * 1000, tz).time
                                    current.localTime = time

                                    if (lat != null && lon != null) {
                                        try {
                                            // A failure here is printed and ignored, leaving the
                                            // sun times unset unless the period's own values below
                                            // fill them.
                                            val sunTimes = EventUtils.calculateSunTimes(
                                                time,
                                                tzoffset,
                                                lat,
                                                lon
                                            )
                                            current.sunriseTime = sunTimes.first
                                            current.sunsetTime = sunTimes.second
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                                if (periodObj.has("feelslikeC")) current.apparentTemperature = JsonUtil.readInt("feelslikeC", periodObj)
                                if (periodObj.has("humidity")) current.humidity = periodObj.getInt("humidity")
                                
                                val cloudsCoded = if (periodObj.has("cloudsCoded")) periodObj.getString("cloudsCoded") else null
                                val weatherPrimaryCoded = if (periodObj.has("weatherPrimaryCoded")) periodObj.getString("weatherPrimaryCoded") else null
                                // Stored as the enum name, matching parseWeather's current
                                // section.
                                current.icon = iconFromCodes(cloudsCoded, weatherPrimaryCoded).name
                                
                                if (periodObj.has("precipMM")) current.precip = if (!periodObj.isNull("precipMM")) JsonUtil.readInt("precipMM", periodObj) else null
                                if (periodObj.has("pressureMB")) current.pressure = periodObj.getInt("pressureMB")
                                if (periodObj.has("weather")) current.summary = periodObj.getString("weather")
                                // Runs after the computed sun times, so a period's own value takes
                                // precedence over the calculated one.
                                if (periodObj.has("sunrise")) current.sunriseTime = DateUtil.toDate(FloatRounder.round(periodObj.getDouble("sunrise")) * 1000L, tz).time
                                if (periodObj.has("sunset")) current.sunsetTime = DateUtil.toDate(FloatRounder.round(periodObj.getDouble("sunset")) * 1000L, tz).time
                                // "avgTempC" wins over "tempC", and with neither key the
                                // temperature keeps the model's initial value.
                                if (periodObj.has("avgTempC")) current.temperature = JsonUtil.readInt("avgTempC", periodObj)
                                else if (periodObj.has("tempC")) current.temperature = JsonUtil.readInt("tempC", periodObj)
                                
                                // High and low fall back to the current temperature, so a period
                                // with "tempC" 12 and no max or min gives 12 for all three fields.
                                current.temperatureHigh = if (periodObj.has("maxTempC")) JsonUtil.readInt("maxTempC", periodObj) else current.temperature
                                current.temperatureLow = if (periodObj.has("minTempC")) JsonUtil.readInt("minTempC", periodObj) else current.temperature
                                
                                if (periodObj.has("uvi")) current.uvIndex = periodObj.getInt("uvi")
                                if (periodObj.has("windDirDEG")) current.windDirection = JsonUtil.readInt("windDirDEG", periodObj)
                                if (periodObj.has("windGustKPH")) current.windGust = if (!periodObj.isNull("windGustKPH")) JsonUtil.readInt("windGustKPH", periodObj) else null
                                if (periodObj.has("windSpeedKPH")) current.windSpeed = JsonUtil.readInt("windSpeedKPH", periodObj)
                            }
                            weatherData.current = current
                        }
                    }
                }
            }
            return weatherData
        }
        
        @JvmStatic
        fun iconFromCodes(cloudsCode: String?, weatherCode: String?): Icon {
            var icon: Icon = when (cloudsCode) {
                "CL" -> Icon.SUNNY
                "FW" -> Icon.CLEAR
                "SC" -> Icon.PARTLY_CLOUDY
                "OV" -> Icon.CLOUDY
                else -> Icon.UNKNOWN
            }
            
            if (weatherCode != null) {
                // A code with fewer than three parts skips the override, e.g. "x:R" splits into
                // two parts and the cloud-based icon is returned.
                val codes = weatherCode.split(':')
                if (codes.size >= 3 && codes[1] != "VL") {
                    when (codes[2]) {
                        "BN" -> return Icon.WIND
                        "BD" -> return Icon.WIND

                        "BR" -> return Icon.FOG
                        "IF" -> return Icon.FOG
                        "F" -> return Icon.FOG
                        "H" -> return Icon.FOG
                        "K" -> return Icon.FOG
                        "ZF" -> return Icon.FOG

                        "L" -> return Icon.RAIN
                        "RW" -> return Icon.RAIN
                        "R" -> return Icon.RAIN
                        "WP" -> return Icon.RAIN
                        "ZL" -> return Icon.RAIN
                        "ZR" -> return Icon.RAIN

                        "WM" -> return Icon.SLEET
                        "RS" -> return Icon.SLEET
                        "SI" -> return Icon.SLEET
                        "IP" -> return Icon.SLEET

                        "S" -> return Icon.SNOW
                        "IC" -> return Icon.SNOW
                        "SW" -> return Icon.SNOW
                        "BS" -> return Icon.SNOW
                        "A" -> return Icon.SNOW

                        "T" -> return Icon.THUNDER

                        "CL" -> return icon
                        "FW" -> return icon
                        "SC" -> return icon
                        "BY" -> return icon
                        "FR" -> return icon
                        "OV" -> return icon
                        "ZY" -> return icon

                        else -> return Icon.UNKNOWN
                    }
                }
            }
            // Reached when weatherCode is null, has fewer than three parts, or has "VL" as its
            // second part, so only the cloud code decides the icon, and that is UNKNOWN when
            // cloudsCode is null or unlisted.
            return icon
        }
    }
}
