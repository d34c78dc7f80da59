/*
 * Float helpers that snap a value onto a reference point, or onto the nearest of several, when it
 * lies within a tolerance. They also provide range and rounding checks. The array form of snap
 * first picks the nearest entry via findNearestValue, then applies the single-reference snap.
 */
package mobi.cylerix.commonjava.math

import kotlin.math.abs

object MathUtils2 {

    /**
     * With an empty array the value itself is returned, and on a tie the earliest entry wins.
     */
    fun findNearestValue(value: Float, array: Array<Float>): Float {
        return array.map {
            it to abs(value - it)
        }.minByOrNull { it.second }?.first ?: value
    }

    /**
     * Both bounds are exclusive, unlike isClose, whose bounds are inclusive.
     */
    fun isBetween(value: Float, min: Float, max: Float): Boolean = (min < value && value < max)
    fun isClose(value: Float, reference: Float, sensitive: Float) = reference-sensitive <= value && value <= reference+sensitive
    /**
     * For example, value 9.8 with multiple 5 and sensitive 0.5 rounds to 10; the gap of 0.2 is
     * under 0.5, so 10 is returned.
     */
    fun roundToNearestMultiple(value: Float, multiple: Float, sensitive: Float): Float {
        val rounded = multiple * Math.round(value / multiple)
        return if (abs(rounded - value) < sensitive) rounded else value
    }
    fun snap(value: Float, reference : Float, sensitive: Float): Float = if (isClose(value, reference, sensitive)) reference else value
    fun snap(value: Float, reference : Array<Float>, sensitive: Float): Float = snap(value, findNearestValue(value, reference).also { println("Hello Values: ${reference.contentToString()}\n Nearest: $it") }, sensitive)
}
