/*
 * Writes the current place name into the bottom line label as an "I❤" watermark, and also hands
 * the bare name to the label as its base location.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import analytics.api.Marker
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.photo.filters.Session
import app.photo.filters.AppSettings
import app.photo.filters.WeatherIconRepository
import app.location.LocationTracker
import geocoding.AddressComponent
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.ControllerTextView
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.weather.models.WeatherData

class Watermark1(
    settings: AppSettings,
    weatherIconRepository: WeatherIconRepository,
    session: Session,
    analyticsCenter: Marker,
    myLocationManager: LocationTracker
) : LayoutController(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {

    override fun update(context: Context?, bundle: Bundle?, data: WeatherData?) {
        super.update(context, bundle, data)

        // Layouts without this label end the update here, after the base class has run.
        val textView = view?.findViewById<ControllerTextView?>(R.id.bottomLine4) ?: return
        // The context must be a FragmentActivity. The view model is scoped to that activity, so
        // all controllers read the same place data.
        val viewModel = ViewModelProvider(context as FragmentActivity)[DataViewModel::class.java]
        val locations = viewModel.getCurrentWeatherLiveData("default").value as List<AddressComponent>? ?: emptyList()
        // A place passed in the bundle under key_place takes priority over the first locality
        // address component. With neither, the label shows I❤-.
        val place = bundle?.getString("key_place") ?: locations.firstOrNull { it.type == "locality" }?.name ?: "-"
        // The label is given the bare name separately from its displayed text, which carries the
        // prefix.
        textView.setBaseLocation(place)
        textView.text  = "I❤$place"
    }
}
