/*
 * Keeps FrequencyCap entries grouped by an integer key, appending each added cap to that key's
 * list.
 */
package app.frequency

import app.callbacks.FrequencyCapCallback
import java.util.concurrent.ConcurrentHashMap

class FrequencyCapStore {
    var callback: FrequencyCapCallback? = null

    val capsByKey = HashMap<Int, MutableList<FrequencyCap>>()

    private val concurrentMap = ConcurrentHashMap<Any, Any>()

    fun addCap(key: Int, frequencyCap: FrequencyCap) {
        // A key's list is created on its first add, and adding the same cap twice stores it twice.
        capsByKey.getOrPut(key) { mutableListOf() }.add(frequencyCap)
    }
}
