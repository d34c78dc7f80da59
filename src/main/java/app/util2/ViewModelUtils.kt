/*
 * Collects stateless helpers: index-to-resource lookups for settings labels, small string
 * builders, a timestamp writer for a Bundle, an integer scaling formula, and int-to-name
 * converters for several state enums. Nothing is stored between calls, so each method depends only
 * on its arguments, apart from the clock read in putCurrentTimeMillis.
 */
package app.util2

import android.os.Bundle
import com.google.android.gms.common.util.DefaultClock
import mobi.cylerix.photoweather.R

object ViewModelUtils {
    /**
     * Never returns normally; every call throws UnsupportedOperationException whatever class is
     * passed.
     */
    fun throwCreateNotImplemented(modelClass: Class<*>) {
        throw UnsupportedOperationException(
            "`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error."
        )
    }
    // Maps a 1-based index to a string resource id; any other index throws.
    fun getDarkModeLabelRes(index: Int): Int {
        return when (index) {
            1 -> R.string.dark_mode_on
            2 -> R.string.dark_mode_off
            3 -> R.string.dark_mode_system
            else -> throw NullPointerException()
        }
    }
    /**
     * Same 1-based pattern as the dark-mode lookup: 1 gives metric, 2 gives imperial, and anything
     * else, including 0, throws NullPointerException.
     */
    fun getSystemUnitLabelRes(index: Int): Int {
        return when (index) {
            1 -> R.string.system_unit_metric
            2 -> R.string.system_unit_imperial
            else -> throw NullPointerException()
        }
    }
    fun getTemperatureUnitLabelRes(index: Int): Int {
        return when (index) {
            1 -> R.string.temperature_unit_celsius
            2 -> R.string.temperature_unit_fahrenheit
            else -> throw NullPointerException()
        }
    }
    /**
     * Five 1-based choices; 0 or 6 throws NullPointerException rather than returning a default.
     */
    fun getWindSpeedUnitLabelRes(index: Int): Int {
        return when (index) {
            1 -> R.string.wind_speed_kmh
            2 -> R.string.wind_speed_ms
            3 -> R.string.wind_speed_knots
            4 -> R.string.wind_speed_mph
            5 -> R.string.wind_speed_beaufort
            else -> throw NullPointerException()
        }
    }
    fun buildKeyString(first: Int, second: Int, prefix: String, separator: String): String {
        // Order is prefix, first, separator, second. For 3, 7, "x", "-" this gives "x3-7".
        return StringBuilder(prefix).append(first).append(separator).append(second).toString()
    }
    /**
     * Appending a Class goes through its toString, so prefix "A" with String::class.java yields
     * "Aclass java.lang.String".
     */
    fun concatClassName(type: Class<*>, prefix: String): String {
        return StringBuilder(prefix).append(type).toString()
    }
    fun concatFourStrings(first: String, second: String, third: String, fourth: String): String {
        return first + second + third + fourth
    }
    /**
     * Mutates the caller's builder, then returns its whole content, not only the two new parts.
     */
    fun appendLongAndString(builder: StringBuilder, number: Long, text: String): String {
        builder.append(number)
        builder.append(text)
        return builder.toString()
    }
    fun buildStringBuilder(
        number: Int,
        prefix: String,
        text: String,
        incrementedValue: String,
        suffix: String
    ): StringBuilder {
        // Append order is prefix, text, incrementedValue, number, suffix. The builder is returned
        // unfinished so more can be added.
        return StringBuilder(prefix)
            .append(text)
            .append(incrementedValue)
            .append(number)
            .append(suffix)
    }
    fun newStringBuilder(prefix: String): StringBuilder {
        return StringBuilder().append(prefix)
    }
    fun putCurrentTimeMillis(clock: DefaultClock, bundle: Bundle, key: String) {
        // Wall-clock time is written, replacing any earlier value stored under the same key.
        bundle.putLong(key, System.currentTimeMillis())
    }
    // Only null passes; any real value is rejected as the wrong type.
    fun throwIfNotNull(value: Any?) {
        if (value != null) {
            throw ClassCastException()
        }
    }
    fun scaleAndAdd(
        value: Int,
        numerator: Int,
        denominator: Int,
        offset: Int
    ): Int {
        // Integer math that multiplies before dividing, so truncation happens once: 10, 3, 4, 1
        // gives 30 / 4 = 7, plus 1 = 8. A zero denominator throws ArithmeticException, and a large
        // product wraps around.
        return value * numerator / denominator + offset
    }
    fun stageToString(stage: Int): String {
        // Codes start at 1. Unknown codes return the four-letter text "null", not a null
        // reference, so callers never get a null String.
        return when (stage) {
            1 -> "INITIALIZE"
            2 -> "RESOURCE_CACHE"
            3 -> "DATA_CACHE"
            4 -> "SOURCE"
            5 -> "ENCODE"
            6 -> "FINISHED"
            else -> "null"
        }
    }
    fun statusToString(status: Int): String {
        // Same convention as stageToString: six named codes, and anything else gives "null".
        return when (status) {
            1 -> "INITIALIZING"
            2 -> "IDLING"
            3 -> "DISABLED"
            4 -> "ENABLED"
            5 -> "ERROR_ENCODER"
            6 -> "ERROR_SOURCE"
            else -> "null"
        }
    }
    fun initStateToString(state: Int): String {
        return when (state) {
            1 -> "NOT_INITIALIZED"
            2 -> "INITIALIZING"
            3 -> "PENDING_RELEASE"
            4 -> "READY"
            5 -> "RELEASED"
            else -> "null"
        }
    }
    /**
     * Only three codes are named here; 0 and values from 4 upward give "null".
     */
    fun streamingStateToString(state: Int): String {
        return when (state) {
            1 -> "ACTIVE_STREAMING"
            2 -> "ACTIVE_NON_STREAMING"
            3 -> "INACTIVE"
            else -> "null"
        }
    }
}
