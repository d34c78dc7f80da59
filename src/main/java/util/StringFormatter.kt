package util

/**
 * The shrinker's helper for enums that it turned into ints: a constant is its ordinal plus one, so
 * a list of n constants is 1..n.
 */
object StringFormatter {
    @JvmStatic
    fun values(count: Int): IntArray = IntArray(count) { it + 1 }

    @JvmStatic
    fun ordinal(value: Int): Int = value - 1

    @JvmStatic
    fun toIndex(value: Int): Int = value - 1

    /** The parts joined into one text (Kotlin's string concatenation helper). */
    @JvmStatic
    fun format(vararg parts: Any?): String = parts.joinToString("")
}
