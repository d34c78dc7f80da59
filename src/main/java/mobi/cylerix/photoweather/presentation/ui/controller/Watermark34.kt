/*
 * Fills a weather-wars watermark with the present weather and with the city, country and distance
 * of a second place. setView first binds the views and writes default texts. It then reads two
 * keyed values once from the activity's DataViewModel: "present_weather_wars" weather sets the
 * summary, temperature and icon, and "second_places_weather_wars" address parts set the place line
 * and distance. A tap on vsNextLocation goes to a WatermarkClickListener built with 4, the root
 * view and this watermark.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import geocoding.AddressComponent
import icons.WeatherIconResolver
import app.photo.filters.SessionStore
import mobi.cylerix.photoweather.R
import units.DegreeStyle
import analytics.api.Marker
import app.location.LocationTracker
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository
import app.photos.adapter.WatermarkClickListener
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

class Watermark34(settings: AppSettings, weatherIconRepository: WeatherIconRepository, session: Session, analyticsCenter: Marker, myLocationManager: LocationTracker) : WeatherWarsWatermark(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {
    lateinit var vsWeather: TextView
    lateinit var vsTemperature: TextView
    lateinit var vsIcon: ImageView
    lateinit var vsDistance: TextView
    lateinit var vsCityAndCountry: TextView
    override fun setView(view: View) {
        super.setView(view)
        val formatter = TemperatureFormatter(view.context, settings)
        vsDistance = view.findViewById(R.id.vsDistance)
        vsWeather = view.findViewById(R.id.vsWeather)
        vsCityAndCountry = view.findViewById(R.id.vsCityAndCountry)
        vsTemperature = view.findViewById(R.id.vsTemperature)
        vsIcon = view.findViewById(R.id.vsIcon)
        view.findViewById<View>(R.id.vsNextLocation).setOnClickListener(WatermarkClickListener(4, view, this))
        val placeholder = "-"
        vsWeather.text = placeholder
        vsTemperature.text = placeholder
        vsDistance.text = "I am 0km from"
        vsCityAndCountry.text = "Tap to add next location"
        // The cast throws ClassCastException unless the view's context is a FragmentActivity, and
        // the provider hands back that activity's single DataViewModel, read here only at call
        // time.
        val viewModel = ViewModelProvider(view.context as FragmentActivity).get(DataViewModel::class.java)
        val weatherData: WeatherData? = viewModel.getWeatherData("present_weather_wars").value
        if (weatherData != null) {
            val current = weatherData.current
            vsWeather.text = current?.summary ?: placeholder
            // A missing current block shows the summary as "-" but formats the temperature from 0.
            val temperature = current?.temperature ?: 0
            vsTemperature.text = formatter.format(temperature, DegreeStyle.SHORT)
            // Enum valueOf throws IllegalArgumentException when current.icon names no
            // WeatherData.Icon constant, so icon is null only when current is null.
            val icon = if (current != null) WeatherData.Icon.valueOf(current.icon) else null
            if (icon != null) {
                val date: Date = (session as SessionStore).getSessionDate()
                // A null sunrise or sunset becomes Date(0), the 1970 epoch, before both go to
                // isNight with the session date.
                val sunriseTime = current?.sunriseTime ?: 0L
                val sunrise = Date(sunriseTime)
                val sunsetTime = current?.sunsetTime ?: 0L
                val sunset = Date(sunsetTime)
                val iconPath: String = (iconResolver as WeatherIconResolver).getIconPath("color", icon, isNight(date, sunrise, sunset))
                Glide.with(view).load("file:///android_asset/$iconPath").into(vsIcon)
            }
        }
        val secondPlaces = viewModel.getPlaces("second_places_weather_wars").value
        if (secondPlaces != null && !secondPlaces.isEmpty()) {
            // Only the first item typed "locality" is kept, and any later duplicates are ignored.
            var locality: AddressComponent? = null
            var i = 0
            val count = secondPlaces.size
            while (i < count) {
                val item = secondPlaces[i]
                if (item.type == "locality") {
                    locality = item
                    break
                }
                i++
            }
            val city: String? = if (locality != null) locality.name else null
            // The country search runs over the same list on its own, so it is found even when no
            // locality exists.
            var country: AddressComponent? = null
            var j = 0
            val countryCount = secondPlaces.size
            while (j < countryCount) {
                val item = secondPlaces[j]
                if (item.type == "countryName") {
                    country = item
                    break
                }
                j++
            }
            val countryName: String? = if (country != null) country.name else null
            // For example, locality "Lyon" with no "countryName" item shows "Lyon, -".
            vsCityAndCountry.text = "${city ?: placeholder}, ${countryName ?: placeholder}"
            vsDistance.text = "I am 0km from"
            val date = sessionStore.getSessionDate()
            // When the session date is null, the distance keeps the 0km text just set.
            if (date != null) {
                val distance: Int = if (locality != null) locality.distance ?: 0 else 0
                vsDistance.text = "I am " + distance / 1000 + "km from"
            }
        }
    }
}
