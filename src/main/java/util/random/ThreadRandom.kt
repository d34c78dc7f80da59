package util.random

import java.util.Random

class ThreadRandom : RandomBase() {
    val localRandom = RandomHolder()

    fun javaRandom(): Random = localRandom.get()

    override fun random(): Random = javaRandom()

    /**
     * Each thread lazily gets its own Random on its first get().
     */
    class RandomHolder : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }
}
