/*
 * Flattens a weather JSON response into a string map, with keys named after dotted JSON paths. An
 * error object under "response" is printed, and an empty map is returned for it. Otherwise, the
 * current_observation and sun_phase sections are copied when present. Sunrise and sunset then
 * become today's epoch milliseconds. A missing "response" object or a missing required field
 * throws JSONException, which WundergroundDao catches and turns into an empty map.
 */
package mobi.cylerix.photoweather.v2

import mobi.cylerix.commonjava.math.Math2
import org.json.JSONObject
import java.util.Calendar
import java.util.HashMap

class WundergroundJsonParser {
    fun parse(json: String?): Map<String, String> {
        // A HashMap, so callers must look values up by key, not by order.
        val map = HashMap<String, String>()
        if (json != null) {
            val jo = JSONObject(json)
            // getJSONObject throws when "response" is absent, so every accepted body must have it.
            val responseJO = jo.getJSONObject("response")
            if (responseJO.has("error")) {
                val errObj = responseJO.getJSONObject("error")
                // Missing type or description fields are printed as "unknown".
                val type = if (errObj.has("type")) errObj.getString("type") else "unknown"
                val description = if (errObj.has("description")) errObj.getString("description") else "unknown"
                println("response error: type=$type, description=$description")
            } else {
                if (jo.has("current_observation")) {
                    val currentObservationJO = jo.getJSONObject("current_observation")
                    // display_location is optional, but once present, its city, state_name and
                    // country must all exist.
                    if (currentObservationJO.has("display_location")) {
                        val displayLocationJO = currentObservationJO.getJSONObject("display_location")
                        map.put(
                                "current_observation.display_location.city",
                                displayLocationJO.getString("city"))
                        map.put(
                                "current_observation.display_location.state_name",
                                displayLocationJO.getString("state_name"))
                        map.put(
                                "current_observation.display_location.country",
                                displayLocationJO.getString("country"))
                    }
                    // The ten fields from here on are required, because getString throws for a
                    // missing one. Numbers are turned into text, so a temp_c of 21.5 is stored as
                    // "21.5".
                    map.put(
                            "current_observation.local_time_rfc822",
                            currentObservationJO.getString("local_time_rfc822"))
                    map.put(
                            "current_observation.local_tz_long",
                            currentObservationJO.getString("local_tz_long"))
                    map.put(
                            "current_observation.weather",
                            currentObservationJO.getString("weather"))
                    map.put(
                            "current_observation.temp_c",
                            currentObservationJO.getString("temp_c"))
                    map.put(
                            "current_observation.relative_humidity",
                            currentObservationJO.getString("relative_humidity"))
                    map.put(
                            "current_observation.wind_kph",
                            currentObservationJO.getString("wind_kph"))
                    map.put(
                            "current_observation.UV",
                            currentObservationJO.getString("UV"))
                    map.put(
                            "current_observation.precip_today_in",
                            currentObservationJO.getString("precip_today_in"))
                    map.put(
                            "current_observation.precip_today_metric",
                            currentObservationJO.getString("precip_today_metric"))
                    map.put(
                            "current_observation.icon",
                            currentObservationJO.getString("icon"))
                }
                // sun_phase and each of its hour and minute fields are optional. Each is copied
                // only if present.
                if (jo.has("sun_phase")) {
                    val sunPhaseJO = jo.getJSONObject("sun_phase")
                    if (sunPhaseJO.has("sunrise")) {
                        val sunriseJO = sunPhaseJO.getJSONObject("sunrise")
                        if (sunriseJO.has("hour"))
                            map.put("sun_phase.sunrise.hour", sunriseJO.getString("hour"))
                        if (sunriseJO.has("minute"))
                            map.put("sun_phase.sunrise.minute", sunriseJO.getString("minute"))
                    }
                    if (sunPhaseJO.has("sunset")) {
                        val sunsetJO = sunPhaseJO.getJSONObject("sunset")
                        if (sunsetJO.has("hour"))
                            map.put("sun_phase.sunset.hour", sunsetJO.getString("hour"))
                        if (sunsetJO.has("minute"))
                            map.put("sun_phase.sunset.minute", sunsetJO.getString("minute"))
                    }
                    // A time is derived only when both the hour and the minute were stored just
                    // above.
                    if (map.containsKey("sun_phase.sunrise.hour") &&
                            map.containsKey("sun_phase.sunrise.minute")) {
                        // Calendar.getInstance holds the current date and time in the default
                        // zone. Only the hour and minute are replaced, so seconds and milliseconds
                        // keep their current values. An hour "6" and minute "45" read at
                        // 14:03:27.500 give today at 06:45:27.500 local.
                        val sunrise = Calendar.getInstance()
                        sunrise.set(Calendar.HOUR_OF_DAY,
                                Math2.parseIntOrDefault(map["sun_phase.sunrise.hour"], 0))
                        sunrise.set(Calendar.MINUTE,
                                Math2.parseIntOrDefault(map["sun_phase.sunrise.minute"], 0))
                        map.put("sun_phase.sunrise.time", "${sunrise.timeInMillis}")
                    }
                    if (map.containsKey("sun_phase.sunset.hour") &&
                            map.containsKey("sun_phase.sunset.minute")) {
                        val sunset = Calendar.getInstance()
                        sunset.set(Calendar.HOUR_OF_DAY,
                                Math2.parseIntOrDefault(map["sun_phase.sunset.hour"], 0))
                        sunset.set(Calendar.MINUTE,
                                Math2.parseIntOrDefault(map["sun_phase.sunset.minute"], 0))
                        map.put("sun_phase.sunset.time", "${sunset.timeInMillis}")
                    }
                }
            }
        }
        // Null input and error responses both come back as an empty map.
        return map
    }
}
