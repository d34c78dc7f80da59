package dates

import java.util.Calendar
import java.util.Date

object DateUtils {
    /** Midnight at the start of the date's day, in the device's time zone. */
    fun startOfDay(date: Date): Date = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time

    /** The last millisecond of the date's day, in the device's time zone. */
    fun endOfDay(date: Date): Date = Date(addDays(1, startOfDay(date)).time - 1)

    /** The date moved by [days] calendar days (negative: back), keeping the time of day. */
    fun addDays(days: Int, date: Date): Date = Calendar.getInstance().apply {
        time = date
        add(Calendar.DAY_OF_MONTH, days)
    }.time
}
