package numbers

import kotlin.math.roundToInt

/**
 * Rounds to the nearest whole number, halves up.
 */
object FloatRounder {
    @JvmStatic
    fun round(value: Double): Int = value.roundToInt()

    @JvmStatic
    fun round(value: Float): Int = value.roundToInt()

    @JvmStatic
    fun roundToInt(value: Float): Int = value.roundToInt()
}
