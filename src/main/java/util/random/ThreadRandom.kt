/*
 * Gives each thread its own java.util.Random, created on that thread's first call.
 */
package util.random

import java.util.Random

class ThreadRandom : RandomBase() {
    val localRandom = RandomHolder()

    override fun random(): Random = localRandom.get()

    class RandomHolder : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }
}
