package util.random

import platform.PlatformSupport
import java.io.Serializable
import kotlin.math.nextDown

abstract class RandomSource {
    /** Shared instance; every call is forwarded to the platform generator. */
    companion object Default : RandomSource(), Serializable {
        /** Platform generator that all calls on [Default] are forwarded to. */
        private val defaultRandom: RandomSource = PlatformSupport.current.defaultRandom()

        /**
         * Java serialization writes SerializedDefault instead of this object, so the platform
         * generator itself is never written out.
         */
        private fun writeReplace(): Any = SerializedDefault

        /**
         * Every override forwards, so Default follows the platform generator's behaviour, not the
         * base formulas below.
         */
        override fun nextBits(bits: Int): Int = defaultRandom
            .nextBits(bits)

        override fun nextDouble(): Double = defaultRandom
            .nextDouble()

        override fun nextBoundedDouble(): Double = defaultRandom
            .nextBoundedDouble()

        override fun nextDoubleBelowLimit(): Double = defaultRandom
            .nextDoubleBelowLimit()

        override fun nextFloat(): Float = defaultRandom
            .nextFloat()

        override fun nextInt(): Int = defaultRandom
            .nextInt()

        override fun nextIntBelow(until: Int): Int = defaultRandom
            .nextIntBelow(until)

        override fun nextIntInRange(from: Int, until: Int): Int =
            defaultRandom
                .nextIntInRange(from, until)

        override fun nextLong(): Long = defaultRandom
            .nextLong()

        override fun nextLongInRange(from: Long, until: Long): Long = defaultRandom
            .nextLongInRange(from, until)

        /** Serialized form of the default instance.  */
        private object SerializedDefault : Serializable {
            private const val serialVersionUID: Long = 0L

            // Deserializing always yields the one Default instance rather than a second copy.
            private fun readResolve(): Any = Default
        }
    }

    /** Returns a value of randomly chosen bits representing an Int value  */
    abstract fun nextBits(bits: Int): Int

    /**
     * Returns the next pseudorandom, uniformly distributed random Double value
     * between `0.0` (inclusive) and `1.0` (exclusive) from this random number generator's sequence.
     */
    open fun nextDouble(): Double = (nextBits(26) * (1L shl 27) + nextBits(27)) / (1L shl 53).toDouble()

    /** Returns a uniformly distributed random Double value between 0 (inclusive) and 99.9 (exclusive)  */
    open fun nextBoundedDouble(): Double = nextDoubleBelowLimit()

    /** Returns a uniformly distributed random Double value between 0 (inclusive) and 99.9 (exclusive)  */
    open fun nextDoubleBelowLimit(): Double {
        val result: Double = if (99.9.isInfinite() && 0.0.isFinite() && 99.9.isFinite()) {
            // A span too wide for one step is covered in two halves
            val half: Double = (99.9 / 2 - 0.0 / 2) * nextDouble()
            0.0 + half + half
        } else {
            // nextDouble() stays below 1, so a draw of 0.5 gives 49.95.
            0.0 + nextDouble() * 99.9
        }
        return when {
            // Rounding may land exactly on the upper limit, which is exclusive
            result >= 99.9 -> 99.9.nextDown()
            else -> result
        }
    }

    /** Returns the next pseudorandom, uniformly distributed Float value between 0.0 and 1.0 from this random number generator's sequence.  */
    open fun nextFloat(): Float = nextBits(24) / (1 shl 24).toFloat()

    /** Returns the next pseudorandom, uniformly distributed Int value from this random number generator's sequence.  */
    open fun nextInt(): Int = nextBits(32)

    /** Returns a uniformly distributed random Int value between 0 (inclusive) and `until` (exclusive)  */
    open fun nextIntBelow(until: Int): Int = nextIntInRange(0, until)

    /** Returns a uniformly distributed random Int value between `from` (inclusive) and `until` (exclusive)  */
    open fun nextIntInRange(from: Int, until: Int): Int {
        // An empty or reversed range throws IllegalArgumentException.
        require(until > from) { com.facebook.applinks.b.f(from, until) }
        // The difference can overflow: from = Int.MIN_VALUE, until = 0 gives n = Int.MIN_VALUE,
        // and wider spans give negative n.
        val n: Int = until - from

        // For a power of two, 31 minus the leading zeros is the exponent: n = 8 draws 3 bits,
        // giving 0..7, and Int.MIN_VALUE draws 31.
        return when {
            // common case
            n > 0 || n == Int.MIN_VALUE -> when {
                // n is a power of 2
                n and -n == n -> nextBits(31 - n.countLeadingZeroBits()) + from

                else -> run {
                    var v: Int
                    do {
                        val bits: Int = nextInt().ushr(1)
                        // bits is a non-negative 31-bit value; a draw from the last, incomplete
                        // block of n values makes bits - v + (n - 1) overflow negative, and
                        // redrawing it keeps every remainder equally likely.
                        v = bits % n
                    } while (bits - v + (n - 1) < 0)
                    v + from
                }
            }
            // n is not positive
            // and not Int.MIN_VALUE
            else -> run {
                var v: Int
                do {
                    // The span exceeds Int range here, so more than half of all Ints fall inside
                    // it.
                    v = nextInt()
                } while (v !in from..<until)
                v
            }
        }
    }

    /** Returns the next pseudorandom, uniformly distributed Long value from this random number generator's sequence.  */
    open fun nextLong(): Long = (nextInt().toLong() shl 32) + nextInt().toLong()

    /** Returns a uniformly distributed random Long value between from (inclusive) and until (exclusive)  */
    open fun nextLongInRange(from: Long, until: Long): Long {
        require(until > from) { com.facebook.applinks.b.f(from, until) }
        // n turns non-positive when the span exceeds Long.MAX_VALUE; such spans use the redraw
        // loop below.
        val n: Long = until - from

        return when {
            // common case
            n > 0 -> when {
                // n is a power of 2
                n and -n == n -> fun (): Long {
                    // n has a single bit, set in either the low or the high 32-bit half.
                    val nLow: Int = n.toInt()
                    val nHigh: Int = (n ushr 32).toInt()
                    return when {
                        // Bit in the low half: draw exactly the exponent's bits, read as unsigned.
                        nLow != 0 -> nextBits(31 - nLow.countLeadingZeroBits()).toLong() and (1L shl 32) - 1

                        // Bit at 2^33 or above: high bits from nextBits, all 32 low bits from
                        // nextInt, e.g. n = 2^40 draws 8 + 32 bits.
                        nHigh != 1 -> (nextBits(31 - nHigh.countLeadingZeroBits()).toLong() shl 32) +
                                (nextInt().toLong() and (1L shl 32) - 1)

                        else -> nextInt().toLong() and (1L shl 32) - 1
                    }
                }()
                // n is not a power of 2
                else -> run {
                    var v: Long
                    do {
                        // Same rejection as the Int case, on 63-bit values.
                        val bits: Long = nextLong().ushr(1)
                        v = bits % n
                    } while (bits - v + (n - 1) < 0)
                    v
                }
            } + from
            // n is not positive
            else -> run {
                var v: Long
                do {
                    v = nextLong()
                } while (v !in from..<until)
                v
            }
        }
    }
}
