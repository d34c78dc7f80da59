/*
 * Fills a single-line comparison watermark that joins the temperature from the activity-wide
 * DataViewModel with the second place's locality. setView calls the superclass, binds vsCountries,
 * attaches the tap listener and shows a tap prompt. It then overwrites that prompt in two steps:
 * first with the temperature when weather data exists, then with temperature and city when
 * second-place data exists. Values are read once and not observed.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import analytics.api.Marker
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.photos.adapter.WatermarkClickListener
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository
import app.shared.TemperatureFormatter
import geocoding.AddressComponent
import app.location.LocationTracker
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import units.DegreeStyle

class Watermark39(settings: AppSettings,
                  weatherIconRepository: WeatherIconRepository,
                  session: Session,
                  analyticsCenter: Marker,
                  myLocationManager: LocationTracker) : WeatherWarsWatermark(settings,
    weatherIconRepository,
    session,
    analyticsCenter,
    myLocationManager) {

    lateinit var textView: TextView;
    override fun setView(view: View) {
        super.setView(view)

        textView = view.findViewById(R.id.vsCountries)

        textView.setOnClickListener(WatermarkClickListener(7, view, this))

        val temperatureFormatter =
            TemperatureFormatter(view.context, this.settings)
        textView.text = "Tap to add next location"
        // The cast throws ClassCastException unless the view's context is a FragmentActivity.
        val sharedViewModel = ViewModelProvider(view.context as FragmentActivity).get(DataViewModel::class.java)
        val currentData =
            sharedViewModel.getWeatherData("present_weather_wars").value
        // placeName never changes, so weather alone yields the temperature followed by " -", for
        // example a formatted 0 plus " -" when the current block is missing.
        val placeName = "-"
        // Without weather data the temperature becomes "-", which the city line then uses in that
        // case.
        val temperature = if (currentData != null) {
            temperatureFormatter.format(currentData.current?.temperature ?: 0, DegreeStyle.SHORT)
        } else {
            "-"
        }
        if (currentData != null) {
            textView.text = "$temperature $placeName"
        }

        val secondPlaces =
            sharedViewModel.getPlaces("second_places_weather_wars").value
        // When second-place data exists this overwrites the text set above. With no weather and no
        // locality entry it reads "- -".
        if (!secondPlaces.isNullOrEmpty()) {
            val city = secondPlaces
                .find { addressComponent: AddressComponent ->
                    addressComponent.type == "locality" }
            val cityText = city?.name ?: "-"
            textView.text = "$temperature $cityText"
        }

    }
}
