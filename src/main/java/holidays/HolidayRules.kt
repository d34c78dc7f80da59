package holidays

import java.util.Calendar

/**
 * Days the occasional scenario greets: Independence Day, the 4th of July.
 */
object HolidayRules {
    @JvmStatic
    fun isHoliday(calendar: Calendar) =
        calendar.get(Calendar.MONTH) == Calendar.JULY && calendar.get(Calendar.DAY_OF_MONTH) == 4
}
