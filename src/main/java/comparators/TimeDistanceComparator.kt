package comparators

import weather.parse.ReferenceTime
import java.util.Calendar
import java.util.Date
import kotlin.math.abs

/**
 * Orders times by how far they lie from the reference; mode 2 measures the time of day alone
 * (hours and minutes), the form in which hourly entries come without their date.
 */
class TimeDistanceComparator(private val reference: ReferenceTime, private val mode: Int) : Comparator<Date> {

    override fun compare(first: Date, second: Date): Int =
        distance(first.time).compareTo(distance(second.time))

    private fun distance(time: Long): Long =
        if (mode == 2) abs(minuteOfDay(time) - minuteOfDay(reference.time)).toLong() else abs(time - reference.time)

    private fun minuteOfDay(time: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
    }
}
