package dates

import java.util.Date
import java.util.TimeZone

object DateUtil {
    /**
     * The instant [time] moved so that, shown in the device's zone, it reads the wall-clock time of
     * the zone [timeZoneId] (a place's local time). A null zone leaves the instant as it is.
     */
    @JvmStatic
    fun toDate(time: Long, timeZoneId: String?): Date {
        if (timeZoneId == null) return Date(time)
        val offset = TimeZone.getTimeZone(timeZoneId).getOffset(time) - TimeZone.getDefault().getOffset(time)
        return Date(time + offset)
    }
}
