// Stand-in for the weather providers' HTTP APIs (Foreca, Aeris, Dark Sky, WorldWeatherOnline), which
// can't be reached here. A small local server (JDK com.sun.net.httpserver) that answers each path the
// app calls, in the JSON shape its parsers read, with values computed from the request: the place
// (latitude, longitude), the time asked for and the number of periods. Nothing is canned.
// startAndPoint() starts it on 127.0.0.1 and points the app's one weather-server setting (the system
// property weather.server, read by app.places.LazyStorageFactory.baseUrl) at it.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.tan

class WeatherStubServer {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val tokens = HashSet<String>()
    val requests = ArrayList<String>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val (code, body) = try {
                answer(exchange)
            } catch (e: Exception) {
                400 to JSONObject().put("error", e.toString()).toString()
            }
            val bytes = body.toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json")
            // one request a connection: a pooled connection to a stopped server would end mid-stream
            exchange.responseHeaders.add("Connection", "close")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start(): WeatherStubServer = apply { server.start() }

    fun stop() = server.stop(0)

    /** Forgets every Foreca token handed out, so the next forecast request answers 401. */
    fun expireTokens() = synchronized(tokens) { tokens.clear() }

    private fun answer(exchange: HttpExchange): Pair<Int, String> {
        val path = exchange.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        synchronized(requests) { requests.add(exchange.requestMethod + " " + exchange.requestURI) }
        // No API key is checked for Aeris, Dark Sky or WorldWeatherOnline, so any client id,
        // secret or key, even none, gets an answer, whereas those services reject a request
        // without a valid key; the Dark Sky key segment of the path is never read, because
        // path.last() is taken as the place.
        return when (path.firstOrNull()) {
            "foreca" -> foreca(path.drop(1), query)
            "aeris" -> 200 to aeris(path.drop(1), query)
            "darksky" -> 200 to darkSky(path.last(), query)
            "wwo" -> 200 to worldWeatherOnline(query)
            // Dark Sky with the app's blank key: "{key}/{lat},{lng}" resolves to the host's root
            else -> if (path.size == 1 && path[0].contains(',')) 200 to darkSky(path[0], query) else 404 to "{}"
        }
    }

    // ---- the weather of a place at a time (all providers describe the same computed weather) ----

    private class Weather(val temperature: Double, val feelsLike: Double, val humidity: Int, val pressure: Int,
                          val windSpeed: Int, val windGust: Int, val windDirection: Int, val cloudCover: Int,
                          val precipitation: Double, val uvIndex: Int)

    /** Temperature falls with latitude and follows the hour of the day (warmest at 15:00 local solar time). */
    private fun weather(lat: Double, lon: Double, time: Long): Weather {
        val solarHour = ((time / 3_600_000.0) + lon / 15.0).mod(24.0)
        val day = (time / 86_400_000L).toInt()
        val temperature = 30.0 - 0.6 * abs(lat) + 5.0 * sin(2 * PI * (solarHour - 9) / 24)
        val windSpeed = 5 + ((abs(lat) + abs(lon)) * 3).toInt() % 30
        val humidity = 35 + (abs(lon) * 7).toInt() % 60
        val cloudCover = ((abs(lat) + abs(lon)).toInt() / 10 + day) % 7
        val precipitation = if (humidity > 75 && cloudCover >= 3) (humidity - 70) / 5.0 else 0.0
        val uv = if (solarHour in 6.0..18.0) ((10 - abs(lat) / 9) * sin(PI * (solarHour - 6) / 12)).roundToInt().coerceAtLeast(0) else 0
        return Weather(temperature, temperature - windSpeed / 10.0, humidity, 1000 + (abs(lat) * 3).toInt() % 30,
            windSpeed, windSpeed + 10, (abs(lon) * 10).toInt() % 360, cloudCover, precipitation, uv)
    }

    /** Sunrise and sunset (epoch ms, UTC) of the day holding [time], from the solar declination. */
    private fun sunTimes(lat: Double, lon: Double, time: Long): Pair<Long, Long> {
        val dayStart = time - time.mod(86_400_000L)
        val dayOfYear = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = time }.get(Calendar.DAY_OF_YEAR)
        val declination = -23.44 * PI / 180 * cos(2 * PI / 365 * (dayOfYear + 10))
        val cosHourAngle = (-tan(lat * PI / 180) * tan(declination)).coerceIn(-1.0, 1.0)
        val halfDayHours = acos(cosHourAngle) * 180 / PI / 15
        val noonUtcHours = 12 - lon / 15
        return Pair(dayStart + ((noonUtcHours - halfDayHours) * 3_600_000).toLong(), dayStart + ((noonUtcHours + halfDayHours) * 3_600_000).toLong())
    }

    /** The instant of the place's local solar hour [hour] on the (UTC) day holding [time]. */
    private fun localHour(time: Long, lon: Double, hour: Int): Long = time - time.mod(86_400_000L) + ((hour - lon / 15) * 3_600_000).toLong()

    /** Precipitation kind by temperature: 0 rain, 1 sleet, 2 snow; thunder for heavy warm rain. */
    private fun precipitationKind(w: Weather) = if (w.temperature < 0) 2 else if (w.temperature < 2) 1 else 0

    private fun phrase(w: Weather): String = when {
        w.precipitation > 0 && w.temperature >= 25 && w.precipitation >= 3 -> "thunderstorm"
        w.precipitation > 0 -> listOf("light rain", "sleet", "snow")[precipitationKind(w)]
        w.cloudCover == 6 -> "fog"
        w.cloudCover >= 3 -> "overcast"
        w.cloudCover == 2 -> "partly cloudy"
        else -> "clear"
    }

    /** Foreca's symbol: day/night letter, cloud cover 0-6, precipitation type (4 thunder), intensity/kind. */
    private fun forecaSymbol(w: Weather): String {
        val type = if (w.precipitation <= 0) 0 else if (phrase(w) == "thunderstorm") 4 else 1 + w.precipitation.toInt().coerceAtMost(2)
        return "d" + w.cloudCover + type + precipitationKind(w)
    }

    /** The place's zone by its longitude (whole hours, as Etc/GMT-N). */
    private fun placeZone(lon: Double): String = (lon / 15).roundToInt().let { if (it == 0) "UTC" else "Etc/GMT" + (if (it > 0) "-" else "+") + abs(it) }

    private fun zone(query: Map<String, String>) = TimeZone.getTimeZone(query["tz"] ?: "UTC")

    private fun latLng(text: String): Pair<Double, Double> = text.split(',').let { it[0].toDouble() to it[1].toDouble() }

    // ---- Foreca ----

    private fun foreca(path: List<String>, query: Map<String, String>): Pair<Int, String> {
        if (path.take(2) == listOf("authorize", "token")) {
            val token = "token-" + (query["user"] ?: "") + "-" + System.nanoTime()
            synchronized(tokens) { tokens.add(token) }
            // The token is reported as lasting expire_hours hours (1 by default, so expires_in is
            // 3600) but it never lapses with time here; only expireTokens() makes later forecast
            // requests answer 401.
            val hours = (query["expire_hours"] ?: "1").toInt()
            return 200 to JSONObject().put("access_token", token).put("expires_in", hours * 3600).toString()
        }
        if (synchronized(tokens) { query["token"] !in tokens }) return 401 to JSONObject().put("error", "invalid token").toString()
        val (lon, lat) = latLng(query.getValue("location"))
        val periods = (query["periods"] ?: "3").toInt()
        val tz = zone(query)
        val forecast = JSONArray()
        if (path.last() == "hourly") {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US).apply { timeZone = tz }
            val hour = System.currentTimeMillis() / 3_600_000L * 3_600_000L
            for (i in 0 until periods) {
                val time = hour + i * 3_600_000L
                val w = weather(lat, lon, time)
                forecast.put(JSONObject().put("time", format.format(Date(time)))
                    .put("temperature", w.temperature.roundToInt()).put("feelsLikeTemp", w.feelsLike.roundToInt())
                    .put("relHumidity", w.humidity).put("precipAccum", w.precipitation).put("pressure", w.pressure)
                    .put("symbolPhrase", phrase(w)).put("uvIndex", w.uvIndex)
                    .put("windDirString", listOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")[((w.windDirection + 22) / 45) % 8])
                    .put("windSpeed", w.windSpeed).put("windGust", w.windGust).put("symbol", forecaSymbol(w)))
            }
        } else {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = tz }
            for (i in 0 until periods) {
                val time = System.currentTimeMillis() + i * 86_400_000L
                val (high, low) = weather(lat, lon, localHour(time, lon, 15)) to weather(lat, lon, localHour(time, lon, 5))
                val (sunrise, sunset) = sunTimes(lat, lon, time)
                forecast.put(JSONObject().put("date", format.format(Date(time)))
                    .put("sunriseEpoch", sunrise / 1000).put("sunsetEpoch", sunset / 1000)
                    .put("minRelHumidity", high.humidity - 10).put("maxRelHumidity", high.humidity + 10)
                    .put("precipAccum", high.precipitation * 6).put("symbolPhrase", phrase(high))
                    .put("maxTemp", high.temperature.roundToInt()).put("minTemp", low.temperature.roundToInt())
                    .put("uvIndex", high.uvIndex).put("windDir", high.windDirection).put("maxWindGust", high.windGust)
                    .put("maxWindSpeed", high.windSpeed).put("symbol", forecaSymbol(high)))
            }
        }
        return 200 to JSONObject().put("forecast", forecast).toString()
    }

    // ---- Aeris ----

    private fun aerisCoded(w: Weather): Pair<String, String> {
        val clouds = when { w.cloudCover <= 0 -> "CL"; w.cloudCover == 1 -> "FW"; w.cloudCover == 2 -> "SC"; else -> "OV" }
        val weatherCode = when {
            phrase(w) == "thunderstorm" -> "T"
            w.precipitation > 0 -> listOf("R", "RS", "S")[precipitationKind(w)]
            w.cloudCover == 6 -> "F"
            else -> clouds
        }
        return clouds to ":" + (if (w.precipitation > 2) "H" else "L") + ":" + weatherCode
    }

    private fun aerisPeriod(lat: Double, lon: Double, time: Long): JSONObject {
        val w = weather(lat, lon, time)
        val (sunrise, sunset) = sunTimes(lat, lon, time)
        val (clouds, coded) = aerisCoded(w)
        return JSONObject().put("timestamp", time / 1000).put("tempC", w.temperature.roundToInt())
            .put("avgTempC", w.temperature.roundToInt()).put("maxTempC", (w.temperature + 4).roundToInt())
            .put("minTempC", (w.temperature - 4).roundToInt()).put("feelslikeC", w.feelsLike.roundToInt())
            .put("humidity", w.humidity).put("precipMM", w.precipitation).put("pressureMB", w.pressure)
            .put("weather", phrase(w).replaceFirstChar { it.uppercase() }).put("sunrise", sunrise / 1000).put("sunset", sunset / 1000)
            .put("uvi", w.uvIndex).put("windDirDEG", w.windDirection).put("windSpeedKPH", w.windSpeed)
            .put("windGustKPH", w.windGust).put("cloudsCoded", clouds).put("weatherPrimaryCoded", coded)
    }

    private fun aeris(path: List<String>, query: Map<String, String>): String {
        val (lat, lon) = latLng(path.last())
        val now = System.currentTimeMillis()
        val periods = JSONArray()
        when (path.first()) {
            "forecasts" -> if (query.containsKey("plimit")) {
                // hourly periods from the current hour on
                val hour = now / 3_600_000L * 3_600_000L
                for (i in 0 until query.getValue("plimit").toInt()) periods.put(aerisPeriod(lat, lon, hour + i * 3_600_000L))
            } else {
                // seven days from today, each at its afternoon
                val day = now - now.mod(86_400_000L)
                for (i in 0 until 7) periods.put(aerisPeriod(lat, lon, localHour(day + i * 86_400_000L, lon, 15)))
            }
            "conditions" -> periods.put(aerisPeriod(lat, lon, (query["for"] ?: (now / 1000).toString()).toLong() * 1000))
            "observations" -> {
                val from = query.getValue("from").toLong() * 1000
                val to = query.getValue("to").toLong() * 1000
                val limit = (query["plimit"] ?: "7").toInt()
                var day = from
                while (day < to && periods.length() < limit) {
                    val high = weather(lat, lon, localHour(day, lon, 15))
                    val low = weather(lat, lon, localHour(day, lon, 5))
                    periods.put(JSONObject().put("summary", JSONObject().put("timestamp", day / 1000)
                        .put("temp", JSONObject().put("maxC", high.temperature.roundToInt()).put("minC", low.temperature.roundToInt()))
                        .put("rh", JSONObject().put("avg", high.humidity))
                        .put("wind", JSONObject().put("avgKPH", high.windSpeed).put("gustKPH", high.windGust))
                        .put("precip", JSONObject().put("totalMM", (high.precipitation * 6).roundToInt()))
                        .put("solrad", JSONObject().put("avgWM2", high.uvIndex * 40))
                        .put("sky", JSONObject().put("avg", high.cloudCover * 100 / 6))
                        .put("weather", JSONObject().put("phrase", phrase(high).replaceFirstChar { it.uppercase() }).put("primaryCoded", aerisCoded(high).second))))
                    day += 86_400_000L
                }
            }
        }
        // The place's zone is a whole-hour Etc/GMT zone taken from its longitude, not the named
        // zone a real Aeris location profile carries: Mumbai at longitude 72.88 gives 72.88 / 15 =
        // 4.86, which rounds to 5, so the zone is Etc/GMT-5 and tzoffset is 18000 seconds, half an
        // hour off India's UTC+5:30.
        val zone = placeZone(lon)
        return JSONObject().put("success", true).put("response", JSONArray().put(JSONObject()
            .put("loc", JSONObject().put("lat", lat).put("long", lon))
            .put("profile", JSONObject().put("tz", zone).put("tzoffset", TimeZone.getTimeZone(zone).getOffset(now) / 1000))
            .put("periods", periods))).toString()
    }

    // ---- Dark Sky (units=ca: °C, km/h) ----

    private fun darkSky(place: String, query: Map<String, String>): String {
        val (lat, lon) = latLng(place)
        val now = System.currentTimeMillis()
        // The units query is never read, so values always come in °C and km/h (the ca set),
        // whereas Dark Sky answers in °F and mph when no units are asked for.
        val w = weather(lat, lon, now)
        val icon = { x: Weather -> if (x.precipitation > 0) listOf("rain", "sleet", "snow")[precipitationKind(x)] else if (x.cloudCover == 6) "fog" else if (x.cloudCover >= 3) "cloudy" else if (x.cloudCover == 2) "partly-cloudy-day" else "clear-day" }
        val days = JSONArray()
        for (i in 0 until 8) {
            // Days start at UTC midnight, whereas Dark Sky's daily times are midnight in the
            // place's own zone: for New York, at longitude -74.01, a day here begins at 19:00 or
            // 20:00 local time on the previous day.
            val day = now - now.mod(86_400_000L) + i * 86_400_000L
            val high = weather(lat, lon, localHour(day, lon, 15))
            val (sunrise, sunset) = sunTimes(lat, lon, day)
            days.put(JSONObject().put("time", day / 1000).put("temperatureHigh", high.temperature)
                .put("temperatureLow", weather(lat, lon, localHour(day, lon, 5)).temperature)
                .put("sunriseTime", sunrise / 1000).put("sunsetTime", sunset / 1000).put("humidity", high.humidity / 100.0)
                .put("precipIntensity", high.precipitation).put("summary", phrase(high).replaceFirstChar { it.uppercase() })
                .put("uvIndex", high.uvIndex).put("windBearing", high.windDirection).put("windSpeed", high.windSpeed)
                .put("windGust", high.windGust).put("icon", icon(high)))
        }
        // The timezone is "UTC" for every place, whereas Dark Sky names the place's own zone.
        return JSONObject().put("latitude", lat).put("longitude", lon).put("timezone", "UTC")
            .put("currently", JSONObject().put("time", now / 1000).put("temperature", w.temperature)
                .put("apparentTemperature", w.feelsLike).put("humidity", w.humidity / 100.0)
                .put("precipIntensity", w.precipitation).put("summary", phrase(w).replaceFirstChar { it.uppercase() })
                .put("uvIndex", w.uvIndex).put("windBearing", w.windDirection).put("windSpeed", w.windSpeed)
                .put("windGust", w.windGust).put("icon", icon(w)).put("pressure", w.pressure))
            .put("daily", JSONObject().put("data", days)).toString()
    }

    // ---- WorldWeatherOnline past weather ----

    private fun worldWeatherOnline(query: Map<String, String>): String {
        val (lat, lon) = latLng(query.getValue("q"))
        val utc = TimeZone.getTimeZone("UTC")
        val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = utc }
        // Sunrise and sunset are printed in the whole-hour longitude zone from placeZone, so a
        // place with a half-hour offset or with daylight saving gets clock times that differ from
        // the local times the service reports.
        val clock = SimpleDateFormat("hh:mm a", Locale.US).apply { timeZone = TimeZone.getTimeZone(placeZone(lon)) }
        val weatherDays = JSONArray()
        var day = dayFormat.parse(query.getValue("date"))!!.time
        val end = dayFormat.parse(query["enddate"] ?: query.getValue("date"))!!.time
        while (day <= end) {
            val (sunrise, sunset) = sunTimes(lat, lon, day)
            val hourly = JSONArray()
            for (h in 0 until 24 step 3) {
                val w = weather(lat, lon, localHour(day, lon, h))
                val code = when { phrase(w) == "thunderstorm" -> 200; w.precipitation > 0 -> listOf(296, 317, 332)[precipitationKind(w)]; w.cloudCover == 6 -> 248; w.cloudCover >= 3 -> 122; w.cloudCover == 2 -> 116; else -> 113 }
                hourly.put(JSONObject().put("time", (h * 100).toString()).put("tempC", w.temperature.roundToInt().toString())
                    .put("FeelsLikeC", w.feelsLike.roundToInt().toString()).put("humidity", w.humidity.toString())
                    .put("pressure", w.pressure.toString()).put("precipMM", w.precipitation.toString())
                    .put("uvIndex", w.uvIndex.toString()).put("windspeedKmph", w.windSpeed.toString())
                    .put("WindGustKmph", w.windGust.toString()).put("winddirDegree", w.windDirection.toString())
                    .put("weatherCode", code.toString())
                    .put("weatherDesc", JSONArray().put(JSONObject().put("value", phrase(w).replaceFirstChar { it.uppercase() }))))
            }
            weatherDays.put(JSONObject().put("date", dayFormat.format(Date(day)))
                .put("maxtempC", weather(lat, lon, localHour(day, lon, 15)).temperature.roundToInt().toString())
                .put("mintempC", weather(lat, lon, localHour(day, lon, 5)).temperature.roundToInt().toString())
                .put("astronomy", JSONArray().put(JSONObject().put("sunrise", clock.format(Date(sunrise))).put("sunset", clock.format(Date(sunset)))))
                .put("hourly", hourly))
            day += 86_400_000L
        }
        return JSONObject().put("data", JSONObject().put("weather", weatherDays)).toString()
    }

    companion object {
        /** Starts a server on 127.0.0.1 and points the app's weather-server setting at it. */
        @JvmStatic
        fun startAndPoint(): WeatherStubServer = WeatherStubServer().start().also {
            System.setProperty("weather.server", it.baseUrl)
        }
    }
}
