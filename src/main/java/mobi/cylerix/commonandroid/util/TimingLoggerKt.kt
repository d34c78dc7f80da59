package mobi.cylerix.commonandroid.util

import android.os.SystemClock
import android.util.Log

/**
 * A utility class to help log timings splits throughout a method call.
 * Typical usage is:
 *
 * ```
 * val timings = TimingLoggerKt()
 * timings.reset(tag, "methodA")
 * // ... do some work A ...
 * timings.addSplit("work A")
 * // ... do some work B ...
 * timings.addSplit("work B")
 * // ... do some work C ...
 * timings.addSplit("work C")
 * timings.dumpToLog()
 * ```
 *
 * The dump would look like this:
 *
 * ```
 * methodA: begin
 * methodA:      9 ms, work A
 * methodA:      1 ms, work B
 * methodA:      6 ms, work C
 * methodA: end 16 ms
 * ```
 */
class TimingLoggerKt {
    // MARK: Private variable
    // The Android log tag.
    private var tag: String = ""

    // The label.
    private var label: String = ""

    // The splits list.
    private val splitList: MutableList<Split>

    // MARK: Getter
    /**
     * Get the time that elapsed since [reset].
     *
     * @return The current time
     */
    fun currentTime(): Long {
        // splitList[0] is the empty split added by reset. Before any reset the list is empty, so
        // this throws.
        return SystemClock.elapsedRealtime() - splitList[0].time
    }
    // MARK: Methods
    /**
     * Add a split record.
     *
     * @param splitLabel The split label
     */
    fun addSplit(splitLabel: String) {
        splitList.add(Split(splitLabel))
    }

    /**
     * Dump the timing data to log.
     */
    fun dumpToLog() {
        // enabled lives in the companion, so it switches logging for all instances at once.
        if (!enabled) {
            return
        }
        Log.d(tag, "$label: begin")
        // Each line shows the time since the previous split. For example, splits at 0, 9, 10 and
        // 16 ms print 9, 1 and 6. The end line measures from reset to now, not to the last split.
        val begin = splitList[0].time
        val size = splitList.size
        for (i in 1 until size) {
            val split = splitList[i]
            val time = split.time
            val label = split.label
            val prev = splitList[i - 1]
            val prevTime = prev.time
            Log.d(tag, this.label + ":      " + (time - prevTime) + " ms, " + label)
        }
        Log.d(tag, "$label: end ${SystemClock.elapsedRealtime() - begin} ms")
    }

    /**
     * Reset with new parameter set.
     *
     * @param tag The Android log tag
     * @param label The label
     */
    fun reset(tag: String, label: String) {
        this.tag = tag
        this.label = label
        splitList.clear()
        // This empty split records the start time that every delta is measured from.
        addSplit("")
    }
    // MARK: Class
    /**
     * Simple split class.
     */
    class Split(// The label.
        val label: String
    ) {
        // The time during a split started.
        val time: Long

        // MARK: Constructor
        init {
            // elapsedRealtime is monotonic and counts deep sleep, so wall-clock changes do not
            // skew the splits.
            time = SystemClock.elapsedRealtime()
        }
    }

    // MARK: Constructor
    init {
        splitList = ArrayList()
    }

    // MARK: Companion object
    companion object {
        // Whether logging should be enabled. Default is true.
        var enabled = true
    }
}
