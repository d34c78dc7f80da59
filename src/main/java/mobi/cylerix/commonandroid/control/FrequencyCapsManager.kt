/*
 * Rate-limits actions per integer request code against sliding time windows. Each cap on a code
 * allows at most amount successful requests within the last milliseconds. The request method runs
 * doSomething and records a timestamp only when every cap passes; otherwise it runs
 * doSomethingElse.
 */
package mobi.cylerix.commonandroid.control

import java.io.Serializable
import java.util.Date

import mobi.cylerix.commonjava.collect.Collections2

class FrequencyCapsManager {
    private val ruleMap = HashMap<Int, MutableList<FrequencyCap>>()
    private var history: MutableMap<Int, MutableList<Date>> = HashMap<Int, MutableList<Date>>()

    /**
     * Counts timestamps strictly after now minus the window, e.g. a 1000 ms window at 5000 counts
     * entries later than 4000.
     */
    private fun numberOfResponsesFromLastMilliseconds(requestCode: Int, milliseconds: Long): Int {
        var accumulator = 0
        val responses = Collections2.ktComputeIfAbsent(history, requestCode) { ArrayList() }
        val calcTime = Date(System.currentTimeMillis() - milliseconds)
        for (response in responses) {
            if (response.after(calcTime)) {
                accumulator++
            }
        }
        return accumulator
    }


    fun addFrequencyCap(requestCode: Int, frequencyCap: FrequencyCap) {
        Collections2.ktComputeIfAbsent(ruleMap, requestCode) { ArrayList() }.add(frequencyCap)
    }

    fun request(requestCode: Int, callback: Callback) {
        var accumulator = true
        for (rule in Collections2.ktComputeIfAbsent(ruleMap, requestCode) { ArrayList() }) {
            // A code with no caps stays true, so every request succeeds; amount 0 or below always
            // fails.
            accumulator = accumulator and (numberOfResponsesFromLastMilliseconds(
                requestCode,
                rule.milliseconds
            ) < rule.amount)
        }
        if (accumulator) {
            // Only successful requests are recorded, so rejected calls never count toward any cap.
            Collections2.ktComputeIfAbsent(history, requestCode) { ArrayList() }.add(Date())
            callback.doSomething()
        } else {
            callback.doSomethingElse()
        }
    }

    class FrequencyCap(internal var amount: Int, internal var milliseconds: Long) : Serializable

    interface Callback {
        fun doSomething()

        fun doSomethingElse()
    }

    class StubCallback : Callback {
        override fun doSomething() {}

        override fun doSomethingElse() {}
    }
}
