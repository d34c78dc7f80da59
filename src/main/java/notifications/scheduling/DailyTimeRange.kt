/*
 * Holds a daily minimum and maximum time as two strings, stored as given without any parsing.
 */
package notifications.scheduling

import java.util.concurrent.TimeUnit

class DailyTimeRange(val dailyMinTime: String, val dailyMaxTime: String) {

    constructor(timeUnit: TimeUnit, dailyMinTime: String, dailyMaxTime: String) : this(dailyMinTime, dailyMaxTime)
}
