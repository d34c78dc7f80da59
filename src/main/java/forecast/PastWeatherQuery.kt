package forecast

import java.util.Date

/** The past-weather request in view: place, date, language, tag, raw response and when it was made (0: none). */
class PastWeatherQuery {
    var location: String? = null
    var date: Date? = null
    var language: String? = null
    var tag: String? = null
    var response: String? = null
    var requestTime = 0L
}
