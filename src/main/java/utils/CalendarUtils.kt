package utils

import java.util.Calendar

object CalendarUtils {
    /** Same year and same day of that year. */
    @JvmStatic
    fun isSameDay(first: Calendar, second: Calendar) =
        first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
}

fun Calendar.isSameDay(other: Calendar) = CalendarUtils.isSameDay(this, other)
