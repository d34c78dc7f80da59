/*
 * Fills a four-part comparison watermark with a weather icon, temperature, city and country taken
 * from the activity-wide DataViewModel. setView calls the superclass first, binds the four views
 * and gives each one the same tap listener. It then writes placeholders and overwrites them with
 * current weather and second-place address data. The icon path depends on the superclass's isNight
 * result for the session date against sunrise and sunset, using the sessionStore and iconResolver
 * fields cast to concrete types. Each value is read once here and nothing observes later changes.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import analytics.api.Marker
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.SessionStore
import app.photo.filters.WeatherIconRepository
import app.shared.TemperatureFormatter
import geocoding.AddressComponent
import icons.WeatherIconResolver
import app.photos.adapter.WatermarkClickListener
import app.location.LocationTracker
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import units.DegreeStyle
import java.util.Date

class Watermark38(settings: AppSettings,
                  weatherIconRepository: WeatherIconRepository,
                  session: Session,
                  analyticsCenter: Marker,
                  myLocationManager: LocationTracker) : WeatherWarsWatermark(settings,
    weatherIconRepository,
    session,
    analyticsCenter,
    myLocationManager) {

    lateinit var vsIcon: ImageView
    lateinit var vsTemperature: TextView
    lateinit var vsCity: TextView
    lateinit var vsCountry: TextView

    override fun setView(view: View) {
        super.setView(view)

        vsIcon = view.findViewById(R.id.vsIcon)
        vsTemperature = view.findViewById(R.id.vsTemperature)
        vsCity = view.findViewById(R.id.vsCity)
        vsCountry = view.findViewById(R.id.vsCountry)

        // Each field takes the tap that Watermark37's city takes.
        vsIcon.setOnClickListener(WatermarkClickListener(6, view, this))
        vsTemperature.setOnClickListener(WatermarkClickListener(6, view, this))
        vsCity.setOnClickListener(WatermarkClickListener(6, view, this))
        vsCountry.setOnClickListener(WatermarkClickListener(6, view, this))

        val temperatureFormatter =
            TemperatureFormatter(view.context, this.settings)
        // vsIcon and vsCountry get no placeholder, so they keep whatever the layout or an earlier
        // call left in them until data arrives.
        vsTemperature.text = "-"
        vsCity.text = "Tap to add next location"
        // The cast throws ClassCastException unless the view's context is a FragmentActivity; the
        // activity scope shares one DataViewModel across watermarks.
        val sharedViewModel = ViewModelProvider(view.context as FragmentActivity).get(DataViewModel::class.java)
        val currentData =
            sharedViewModel.getWeatherData("present_weather_wars").value
        if (currentData != null) {
            // A missing current block still sets the temperature, formatted from 0.
            val temperature = temperatureFormatter.format(currentData.current?.temperature
                ?: 0, DegreeStyle.SHORT)
            vsTemperature.text = temperature
            // The icon is loaded only when the current block and its icon both resolve; otherwise
            // vsIcon is left untouched.
            currentData.current?.let {
                WeatherData.Icon.valueOf(it.icon)?.let { icon ->
                    val date = (sessionStore as SessionStore).getSessionDate()
                    // Missing sunrise or sunset times become 0L, the epoch instant, and are passed
                    // to isNight as they are.
                    val sunriseTime = currentData.current?.sunriseTime ?: 0L
                    val sunriseDate = Date(sunriseTime)
                    val sunsetTime = currentData.current?.sunsetTime ?: 0L
                    val sunsetDate = Date(sunsetTime)
                    val isNight = WeatherWarsWatermark.isNight(date,
                        sunriseDate,
                        sunsetDate)
                    val iconUrl: String = (iconResolver as WeatherIconResolver).getIconPath("color", icon, isNight)
                    Glide.with(view).load("file:///android_asset/$iconUrl").into(vsIcon)
                }
            }
        }
        val secondPlaces =
            sharedViewModel.getPlaces("second_places_weather_wars").value
        // City and country are set only when second-place data exists. Each falls back to "-" on its
        // own if its component is absent. An empty list keeps the tap prompt and leaves vsCountry
        // unchanged.
        if (!secondPlaces.isNullOrEmpty()) {
            val city = secondPlaces
                .find { addressComponent: AddressComponent ->
                    addressComponent.type == "locality" }
            val cityText = city?.name
            vsCity?.text = cityText ?: "-"

            val country = secondPlaces
                .find { addressComponent: AddressComponent ->
                    addressComponent.type == "countryName" }
            val countryText = country?.name
            vsCountry?.text = countryText ?: "-"
        }
    }
}
