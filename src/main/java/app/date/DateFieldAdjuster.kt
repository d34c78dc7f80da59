package app.date

import java.util.Calendar
import java.util.Date

/** Moves a date label's date by its day offset (0: the date itself, -1: the day before). */
object DateFieldAdjuster {
    fun adjust(dayOffset: Int, date: Date): Date =
        Calendar.getInstance().apply { time = date; add(Calendar.DAY_OF_YEAR, dayOffset) }.time
}
