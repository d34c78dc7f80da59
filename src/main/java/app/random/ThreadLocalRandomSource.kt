/*
 * Draws every value from the calling thread's ThreadLocalRandom, so each thread uses its own
 * generator and no generator is shared.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import util.random.RandomBase

class ThreadLocalRandomSource() : RandomBase(0) {
    // The argument is ignored; this behaves like the no-argument constructor.
    constructor(i: Int) : this()

    override fun random(): Random =
        ThreadLocalRandom.current()

    /**
     * ThreadLocalRandom throws IllegalArgumentException unless from is less than until.
     */
    override fun nextIntInRange(from: Int, until: Int): Int =
        ThreadLocalRandom.current().nextInt(from, until)

    override fun nextLongInRange(from: Long, until: Long): Long =
        ThreadLocalRandom.current().nextLong(from, until)

    /**
     * Returns a value from 0 inclusive up to 99.9 exclusive.
     */
    override fun nextDoubleBelowLimit(): Double =
        ThreadLocalRandom.current().nextDouble(99.9)
}
