package weather.parse

import numbers.FloatRounder
import org.json.JSONObject

/**
 * Reads a number (or a numeric string) at key and rounds it to a whole number.
 */
object JsonUtil {
    @JvmStatic
    fun readInt(key: String, json: JSONObject): Int = FloatRounder.round(json.getDouble(key))
}
