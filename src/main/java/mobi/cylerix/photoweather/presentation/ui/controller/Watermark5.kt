/*
 * Writes a place label into the layout's ControllerTextView after the base controller update. It
 * reads address components from the activity-scoped DataViewModel and picks the place in this
 * order: a "key_place" string from the bundle, then the "locality" entry, then "-". It passes that
 * place to setBaseLocation and shows it after a fixed prefix.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import analytics.api.Marker
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.location.LocationTracker
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.ControllerTextView
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import geocoding.AddressComponent
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository

class Watermark5(settings: AppSettings, weatherIconRepository: WeatherIconRepository, session: Session, analyticsCenter: Marker, myLocationManager: LocationTracker) : LayoutController(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {
    override fun update(context: Context?, bundle: Bundle?, data: WeatherData?) {
        super.update(context, bundle, data)
        // Nothing happens if there is no view yet or the layout has no controller_text_view.
        view?.let { view ->
            view.findViewById<ControllerTextView>(R.id.controller_text_view)?.let { controllerText ->
                val viewModel = ViewModelProvider(context as FragmentActivity).get(DataViewModel::class.java)

                // A null snapshot becomes an empty list, so the locality lookup yields null and
                // the fallbacks apply.
                val addresses = viewModel.getCurrentWeatherLiveData("default").value as List<AddressComponent>? ?: emptyList()
                val customPlace = bundle?.getString("key_place")
                val locality = addresses.firstOrNull { it.type == "locality" }?.name
                // For example, a bundle place "Harbour" wins even when a locality is known.
                val place = customPlace ?: locality ?: "-"

                controllerText.setBaseLocation(place)
                controllerText.text = "I\uD83D\uDC4D$place"
            }
        }
    }
}
