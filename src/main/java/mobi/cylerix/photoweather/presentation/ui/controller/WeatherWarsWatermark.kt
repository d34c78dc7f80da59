/*
 * Base controller for the weather-wars watermark. It provides a static day/night test from sunrise
 * and sunset, and a method that opens the place-picker dialog for choosing the second place. That
 * dialog is centred on the tracker's last location, and opening it logs two analytics events.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import analytics.api.AnalyticsRegistry
import analytics.api.Marker
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.model.LatLng
import mobi.cylerix.photoweather.R
import app.callbacks2.LocationPickerFragment
import app.callbacks2.WeatherDialogFactory
import app.location.LocationTracker
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository
import java.util.Date

open class WeatherWarsWatermark(settings: AppSettings, weatherIconRepository: WeatherIconRepository, session: Session, analyticsCenter: Marker, myLocationManager: LocationTracker) : LayoutController(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {
    companion object {
        @JvmStatic
        fun isNight(session: Date, sunrise: Date, sunset: Date): Boolean {
            return !(session.after(sunrise) && session.before(sunset))
        }
    }

    fun showPlacePicker(activity: FragmentActivity) {
        val lastLocation = locationManager.lastLocation
        // This is null when no last location is known, and the null origin is passed straight to
        // the dialog factory.
        val origin: LatLng? = lastLocation?.let { location ->
            LatLng(location.latitude, location.longitude)
        }
        val dialogFile = WeatherDialogFactory.newInstance(R.id.place_picker, origin)

        // The dialog is tagged with the LocationPickerFragment class name in the activity's
        // fragment manager.
        dialogFile.show(activity.supportFragmentManager,
                LocationPickerFragment::class.java.name);

        (analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")?.let { logger ->
            logger.accept(Bundle(), "place_picker_request")
            logger.accept(Bundle(), "place_picker_select_second_place_for_weather_wars")
        }
    }
}
