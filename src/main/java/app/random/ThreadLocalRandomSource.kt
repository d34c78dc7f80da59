package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import util.random.RandomBase

/**
 * Every call goes to ThreadLocalRandom.current(), so each thread draws from its own generator.
 */
class ThreadLocalRandomSource() : RandomBase(0) {
    // The argument is ignored; this behaves like the no-argument constructor.
    constructor(i: Int) : this()

    override fun random(): Random =
        ThreadLocalRandom.current()

    /**
     * until is exclusive; from >= until throws IllegalArgumentException.
     */
    override fun nextIntRange(from: Int, until: Int): Int =
        ThreadLocalRandom.current().nextInt(from, until)

    override fun nextLongRange(from: Long, until: Long): Long =
        ThreadLocalRandom.current().nextLong(from, until)

    /**
     * Returns a value in [0, 99.9).
     */
    override fun nextDouble2(): Double =
        ThreadLocalRandom.current().nextDouble(99.9)
}
