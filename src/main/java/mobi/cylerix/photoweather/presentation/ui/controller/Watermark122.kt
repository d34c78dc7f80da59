/*
 * Writes a combined temperature and place label into the watermark layout on each update, after
 * the base LayoutController update. The temperature is formatted in the long degree style and
 * joined to the place with " / ". Both raw values are also passed to the ControllerTextView's base
 * setters. The formatter is built on the first call and reused afterwards.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import analytics.api.Marker
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository
import units.DegreeStyle
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.ControllerTextView
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import app.location.LocationTracker
import app.shared.TemperatureFormatter
import geocoding.AddressComponent

class Watermark122(
    settings: AppSettings, weatherIconRepository: WeatherIconRepository,
    session: Session, analyticsCenter: Marker,
    myLocationManager: LocationTracker
) : LayoutController(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {
    @JvmField
    var temperatureFormatter: TemperatureFormatter? = null
    override fun update(context: Context, customData: Bundle?, weatherData: WeatherData?) {
        super.update(context, customData, weatherData)
        if (temperatureFormatter == null) {
            temperatureFormatter = TemperatureFormatter(
                context,
                settings
            )
        }
        // view must already be set or the !! throws, while a layout without this label simply
        // skips all of the work.
        val textView = view!!.findViewById<ControllerTextView>(R.id.vsTemperatureAndLocation)
        if (textView != null) {

            // Temperature
            val temperature = customData?.getSerializable("key_temperature") as Int? ?: weatherData?.current?.temperature ?: 0
            val temp = temperatureFormatter?.format(temperature, DegreeStyle.LONG)
            textView.setBaseTemperature(temperature)

            // Location
            val viewModel = ViewModelProvider(context as FragmentActivity)[DataViewModel::class.java]
            val places = viewModel.getCurrentWeatherLiveData("default").value as List<AddressComponent>? ?: listOf()
            val location = customData?.getString("key_place")
            // The place prefers the Bundle's key_place, then the first locality in the view
            // model's list, then "-".
            val city = places.firstOrNull { it.type == "locality" }?.name
            textView.setBaseLocation(location ?: city ?: "-")
            textView.text = "$temp / ${location ?: city ?: "-"}"
        }
    }
}
