/*
 * Shows the same temperature, colour icon and second-place city as Watermark35, but the icon,
 * temperature and city views each take taps themselves instead of a separate next-location view.
 * setView binds the views, writes "-" and a tap prompt, and then reads present weather and
 * second-place address parts once from the activity's DataViewModel. Values that arrive later do
 * not reach these views until setView runs again.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import geocoding.AddressComponent
import icons.WeatherIconResolver
import app.photo.filters.SessionStore
import mobi.cylerix.photoweather.R
import units.DegreeStyle
import app.photos.adapter.WatermarkClickListener
import analytics.api.Marker
import app.location.LocationTracker
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository
import app.shared.TemperatureFormatter
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import java.util.Date

class Watermark36(settings: AppSettings, weatherIconRepository: WeatherIconRepository, session: Session, analyticsCenter: Marker, myLocationManager: LocationTracker) : WeatherWarsWatermark(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {
    lateinit var vsTemperature: TextView
    lateinit var vsIcon: ImageView
    lateinit var vsCity: TextView
    override fun setView(view: View) {
        super.setView(view)
        vsIcon = view.findViewById(R.id.weather_wars_icon)
        vsTemperature = view.findViewById(R.id.weather_wars_temperature)
        vsCity = view.findViewById(R.id.vsCity)
        // Each view takes the tap that Watermark35's container takes.
        vsIcon.setOnClickListener(WatermarkClickListener(5, view, this))
        vsTemperature.setOnClickListener(WatermarkClickListener(5, view, this))
        vsCity.setOnClickListener(WatermarkClickListener(5, view, this))
        val formatter = TemperatureFormatter(view.context, settings)
        vsTemperature.text = "-"
        vsCity.text = "Tap to add next location"
        // The cast throws ClassCastException unless the view's context is a FragmentActivity, and
        // every caller in that activity gets the same DataViewModel.
        val viewModel = ViewModelProvider(view.context as FragmentActivity).get(DataViewModel::class.java)
        val weatherData = viewModel.getWeatherData("present_weather_wars").value
        if (weatherData != null) {
            val current = weatherData.current
            // A null current block still formats a temperature, from 0.
            val temperature = current?.temperature ?: 0
            vsTemperature.text = formatter.format(temperature, DegreeStyle.SHORT)
            // valueOf throws IllegalArgumentException when current.icon matches no
            // WeatherData.Icon constant.
            val icon = if (current != null) WeatherData.Icon.valueOf(current.icon) else null
            if (icon != null) {
                val date: Date = (session as SessionStore).getSessionDate()
                // A missing sunrise or sunset becomes Date(0) before isNight weighs them against
                // the session date.
                val sunriseTime = current?.sunriseTime ?: 0L
                val sunrise = Date(sunriseTime)
                val sunsetTime = current?.sunsetTime ?: 0L
                val sunset = Date(sunsetTime)
                val iconPath: String = (iconResolver as WeatherIconResolver).getIconPath("color", icon, isNight(date, sunrise, sunset))
                // Glide.with(view) ties the request to the view's host, unlike the
                // application-context load in Watermark35.
                Glide.with(view).load("file:///android_asset/$iconPath").into(vsIcon)
            }
        }
        val secondPlaces = viewModel.getPlaces("second_places_weather_wars").value
        // An absent or empty place list returns here and keeps the tap prompt.
        if (secondPlaces.isNullOrEmpty()) return
        var locality: AddressComponent? = null
        // Only the first "locality" item is used, so duplicates after it have no effect.
        for (item in secondPlaces) {
            if (item.type == "locality") {
                locality = item
                break
            }
        }
        // Either no locality or a null name shows "-" in place of the prompt.
        vsCity.text = locality?.name ?: "-"
    }
}
