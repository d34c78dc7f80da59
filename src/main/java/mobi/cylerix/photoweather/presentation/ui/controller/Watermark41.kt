/*
 * Fills a reduced Weather Wars watermark that shows only temperature, city and local time from the
 * activity-scoped DataViewModel. setView runs the parent setup, binds three text views, wires the
 * button to a WatermarkClickListener and writes placeholders. It then reads the stored
 * "present_weather_wars" weather and "second_places_weather_wars" places once, overwriting
 * placeholders only where values exist.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import app.photos.adapter.WatermarkClickListener
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository
import analytics.api.Marker
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import java.text.SimpleDateFormat
import java.util.Locale
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import units.DegreeStyle
import app.location.LocationTracker
import app.shared.TemperatureFormatter

/**
 * Weather Wars watermark.
 * Shows the city name, temperature, and local time from the shared
 * DataViewModel.
 */
class Watermark41(
    settings: AppSettings,
    weatherIconRepository: WeatherIconRepository,
    session: Session,
    analyticsCenter: Marker,
    myLocationManager: LocationTracker,
) : WeatherWarsWatermark(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {

    /**
     * These are assigned only in setView, so touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vsTemperature: TextView
    lateinit var vsCity: TextView
    lateinit var vsDate: TextView

    override fun setView(view: View) {
        super.setView(view)

        vsTemperature = view.findViewById(R.id.watermark_weather_wars_v1_vars_temperature)
        vsCity = view.findViewById(R.id.watermark_weather_wars_v1_vars_city)
        vsDate = view.findViewById(R.id.watermark_weather_wars_v1_vars_date)

        view.findViewById<View>(R.id.watermark_weather_wars_v1_button)
            .setOnClickListener(WatermarkClickListener(9, view, this))

        val ctx = view.context
        val tf = TemperatureFormatter(ctx, settings)

        // Each placeholder stays whenever its data is absent, so the city keeps its prompt if no
        // places are stored.
        vsTemperature.text = "-"
        vsCity.text = "Tap to add next location"
        vsDate.text = "-"

        // Read from the activity's shared DataViewModel
        val activity = view.context as FragmentActivity
        // The cast above throws ClassCastException unless the view's context is a
        // FragmentActivity. The activity-scoped provider hands back the DataViewModel instance
        // shared across that activity.
        val dataViewModel = ViewModelProvider(activity)[DataViewModel::class.java]

        val weatherData = dataViewModel.getWeatherData("present_weather_wars").value
        if (weatherData != null) {
            // A null current block yields 0, which appears as a formatted zero temperature rather
            // than "-".
            vsTemperature.text = tf.formatTemperature(weatherData.current?.temperature ?: 0, DegreeStyle.SHORT)

            val localTime = weatherData.current?.localTime
            if (localTime != null) {
                // This prints, for example, 21:30 or 9:05 in the device's default time zone.
                vsDate.text = SimpleDateFormat("H:mm", Locale.getDefault()).format(localTime)
            }
        }

        // CITY — from the "locality" address component
        val secondPlaces = dataViewModel.getPlaces("second_places_weather_wars").value
        if (!secondPlaces.isNullOrEmpty()) {
            // The first "locality" entry supplies the name. A non-empty list that has no locality
            // entry shows "-" instead of the prompt.
            vsCity.text = secondPlaces.firstOrNull { it.type == "locality" }?.name
                ?: "-"
        }
    }
}
