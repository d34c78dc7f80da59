/*
 * Builds a weather wars watermark panel once, when its view is set. It binds four child views and
 * wires the next-location button to a WatermarkClickListener. It writes placeholder text, then
 * overwrites it with whatever the activity-scoped DataViewModel currently holds. Present weather
 * supplies the summary, the short-style temperature and a day or night color icon loaded through
 * Glide from the app assets. The second place list supplies the city and country line. Values are
 * read once from LiveData.value and not observed, so later changes show only after setView runs
 * again.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import analytics.api.Marker
import app.photos.adapter.WatermarkClickListener
import icons.WeatherIconResolver
import app.photo.filters.AppSettings
import app.photo.filters.SessionStore
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository
import units.DegreeStyle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import app.location.LocationTracker
import app.shared.TemperatureFormatter
import java.util.Date

class Watermark33(
    settings: AppSettings,
    weatherIconRepository: WeatherIconRepository,
    session: Session,
    analyticsCenter: Marker,
    myLocationManager: LocationTracker
) : WeatherWarsWatermark(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {
    /**
     * These four are assigned only in setView, and reading any of them before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vsWeather: TextView
    lateinit var vsCityAndCountry: TextView
    lateinit var vsTemperature: TextView
    lateinit var vsIcon: ImageView
    override fun setView(view: View) {
        super.setView(view)
        vsWeather = view.findViewById(R.id.vsWeather)
        vsCityAndCountry = view.findViewById(R.id.vsCityAndCountry)
        vsTemperature = view.findViewById(R.id.vsTemperature)
        vsIcon = view.findViewById(R.id.vsIcon)
        view.findViewById<View>(R.id.vsNextLocation).setOnClickListener(
            WatermarkClickListener(
            3, view, this)
        )
        val formatter = TemperatureFormatter(
            view.context,
            settings
        )

        // Update the content of each element
        vsWeather.text = "-"
        vsTemperature.text = "-"
        vsCityAndCountry.text = "Tap to add next location"
        val viewModel = ViewModelProvider(view.context as FragmentActivity)[DataViewModel::class.java]
        val weatherData = viewModel.getWeatherData("present_weather_wars").value
        if (weatherData != null) {
            vsWeather.text = weatherData.current?.summary ?: "-"
            val temperature = weatherData.current?.temperature ?: 0
            vsTemperature.text = formatter.format(temperature, DegreeStyle.SHORT)
            val current = weatherData.current
            // An icon is loaded only when current conditions exist; otherwise vsIcon keeps
            // whatever it showed before.
            if (current != null) {
                val icon = WeatherData.Icon.valueOf(current.icon)
                if (icon != null) {
                    // Requires session to be a SessionStore, or the cast throws. A missing
                    // sunrise or sunset time becomes Date(0).
                    val isNight = isNight(
                        (session as SessionStore).getSessionDate(),
                        Date(weatherData.current?.sunriseTime ?: 0L),
                        Date(weatherData.current?.sunsetTime ?: 0L)
                    )
                    val url = (iconResolver as WeatherIconResolver).getIconPath("color", icon, isNight)
                    Glide.with(view).load("file:///android_asset/$url").into(vsIcon)
                }
            }
        }
        val secondPlaces = viewModel.getPlaces("second_places_weather_wars").value
        // Each missing part becomes "-": a list with a locality but no countryName entry shows the
        // city followed by ", -".
        if (secondPlaces?.isNotEmpty() == true) {
            val city = secondPlaces.firstOrNull { it.type == "locality" }?.name
            val country = secondPlaces.firstOrNull { it.type == "countryName" }?.name
            vsCityAndCountry.text = "${city ?: "-"}, ${country ?: "-"}"
        }
    }
}
