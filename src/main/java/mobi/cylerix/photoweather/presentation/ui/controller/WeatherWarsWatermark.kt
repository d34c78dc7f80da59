package mobi.cylerix.photoweather.presentation.ui.controller

import analytics.api.Marker
import app.location.LocationTracker
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository
import java.util.Date

open class WeatherWarsWatermark(settings: AppSettings, weatherIconRepository: WeatherIconRepository, session: Session, analyticsCenter: Marker, myLocationManager: LocationTracker) : LayoutController(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {
    companion object {
        @JvmStatic
        fun isNight(session: Date, sunrise: Date, sunset: Date): Boolean {
            // Night unless strictly between sunrise and sunset, so a session at exactly 6:00 with
            // sunrise at 6:00 counts as night.
            return !(session.after(sunrise) && session.before(sunset))
        }
    }


}
