/*
 * Fills a two-line comparison watermark: one text view shows temperature and conditions from the
 * activity-wide DataViewModel, the other shows the second place's locality or a tap prompt.
 * setView calls the superclass first, binds both views, writes placeholders, then overwrites them
 * with view-model values when present. This method reads each value once and registers no
 * observer, so later changes appear only on the next setView.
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

class Watermark37(settings: AppSettings,
                  weatherIconRepository: WeatherIconRepository,
                  session: Session,
                  analyticsCenter: Marker,
                  myLocationManager: LocationTracker) : WeatherWarsWatermark(settings,
    weatherIconRepository,
    session,
    analyticsCenter,
    myLocationManager) {

    lateinit var textView: TextView
    lateinit var vsCity: TextView

    override fun setView(view: View) {
        super.setView(view)

        textView = view.findViewById(R.id.vsCountries)
        vsCity = view.findViewById(R.id.vsCity)

        vsCity.setOnClickListener(WatermarkClickListener(6, view, this))

        val temperatureFormatter =
            TemperatureFormatter(view.context, this.settings)
        vsCity.text = "Tap to add next location"
        textView.text = "- -"
        // The cast throws ClassCastException unless the view's context is a FragmentActivity;
        // scoping to the activity gives every watermark the same DataViewModel instance.
        val sharedViewModel = ViewModelProvider(view.context as FragmentActivity).get(DataViewModel::class.java)
        val currentData =
            sharedViewModel.getWeatherData("present_weather_wars").value
        val conditions = currentData?.current?.summary ?: "-"
        if (currentData != null) {
            // A missing current block formats as 0 and conditions fall back to "-", so the text
            // becomes the formatted 0 followed by " and -" rather than staying "- -".
            val temperature = temperatureFormatter.format(currentData.current?.temperature
                ?: 0, DegreeStyle.SHORT)
            textView.text =
                "$temperature and $conditions"
        }
        val secondPlaces =
            sharedViewModel.getPlaces("second_places_weather_wars").value
        // With a null or empty list the tap prompt stays; with a list lacking a locality entry the
        // city shows "-".
        if (!secondPlaces.isNullOrEmpty()) {
            val city = secondPlaces
                .find { addressComponent: AddressComponent ->
                    addressComponent.type == "locality" }
            val cityText = city?.name ?: "-"
            vsCity?.text = cityText
        }

    }
}
