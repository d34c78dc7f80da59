package app.photo.filters

import java.util.Date

/** A date and place that the user chose for the weather, as SessionStore keeps them. */
interface Session {
    fun getSessionDate(): Date
    fun getSessionLatitude(): Double
    fun getSessionLongitude(): Double
    fun isSessionDateFromUser(): Boolean
    fun isSessionLocationFromUser(): Boolean
    fun clearSession()
    fun setSessionDate(date: Date)
    fun setSessionLocation(latitude: Double, longitude: Double)
}
