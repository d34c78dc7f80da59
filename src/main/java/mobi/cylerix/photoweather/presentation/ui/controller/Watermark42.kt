/*
 * Shows a comparison watermark that pits the current place's temperature against a second place's
 * and names the warmer one. setView binds four views and routes taps on the weatherWars area to a
 * WatermarkClickListener. It then fills in placeholder text and reads three snapshots from the
 * activity-scoped DataViewModel: "default" weather for the first place,
 * "second_places_weather_wars" addresses for the second city, and "present_weather_wars" weather
 * for the second place. The temperature, icon and winner are only filled in when that last
 * snapshot exists.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import analytics.api.Marker
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import app.shared.TemperatureFormatter
import geocoding.AddressComponent
import icons.WeatherIconResolver
import app.photos.adapter.WatermarkClickListener
import app.location.LocationTracker
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.SessionStore
import app.photo.filters.WeatherIconRepository
import units.DegreeStyle
import java.util.Date

class Watermark42(settings: AppSettings, weatherIconRepository: WeatherIconRepository, session: Session, analyticsCenter: Marker, myLocationManager: LocationTracker)
    : WeatherWarsWatermark(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {
    lateinit var vsIcon: ImageView
    lateinit var vsTemperature: TextView
    lateinit var vsCity: TextView
    lateinit var winner: TextView

    override fun setView(view: View) {
        super.setView(view)
        vsIcon = view.findViewById(R.id.vsIcon)
        vsTemperature = view.findViewById(R.id.vsTemperature)
        vsCity = view.findViewById(R.id.vsCity)
        winner = view.findViewById(R.id.winner)

        // The listener gets the code 10, the root view and this controller itself.
        view.findViewById<View>(R.id.weatherWars).setOnClickListener(WatermarkClickListener(10, view, this));

        val temperatureFormatter = TemperatureFormatter(view.context, settings)
        // These defaults stay on screen for any value whose snapshot is missing. If there is no
        // second-place weather, the winner stays "draw".
        val placeholder = "-"
        var firstPlaceDegrees = 0
        vsTemperature.text = placeholder
        vsCity.text = "Tap to add next location"
        winner.text = "draw"

        // The cast throws if the context is not a FragmentActivity. Scoping to the activity means
        // this gets the same DataViewModel instance as other components of that activity.
        val activity = view.context as FragmentActivity
        val viewModel = ViewModelProvider(activity).get(DataViewModel::class.java)
        // Only the current LiveData value is read and nothing observes it, so later changes show
        // up only when setView runs again.
        val firstPlaceWeather = viewModel.getWeatherData("default").value
        if (firstPlaceWeather != null) {
            // A missing current block or temperature counts as 0 degrees. For example, if the
            // first place has no data and the second has 5, the second place wins.
            firstPlaceDegrees = firstPlaceWeather.current?.temperature ?: 0
        }

        val data: List<AddressComponent>? = viewModel.getPlaces("second_places_weather_wars").value
        // If the list has no "locality" entry, "-" replaces the "Tap to add" prompt.
        if (data != null && data.isNotEmpty()) {
            val locality = data.filter {
                it.type == "locality"
            }.firstOrNull();

            val secondCity = locality?.name ?: placeholder;
            vsCity.text = secondCity;
        }

        val secondPlaceWeather = viewModel.getWeatherData("present_weather_wars").value
        if (secondPlaceWeather != null) {
            val secondPlaceDegrees = secondPlaceWeather.current?.temperature ?: 0;
            vsTemperature.text = temperatureFormatter.format(secondPlaceDegrees, DegreeStyle.SHORT)

            val iconCode = secondPlaceWeather.current?.icon
            // valueOf throws IllegalArgumentException if the code does not match an Icon constant
            // name.
            val weatherIcon: WeatherData.Icon? = iconCode?.let { WeatherData.Icon.valueOf(it) }
            if (weatherIcon != null) {
                // A missing sunrise or sunset time becomes the epoch. Any later session date is
                // then after both, so isNight returns true. The casts throw if session or the
                // repository are other implementations.
                val isNight = isNight((session as SessionStore).getSessionDate(),
                        Date(secondPlaceWeather.current?.sunriseTime ?: 0),
                        Date(secondPlaceWeather.current?.sunsetTime ?: 0))
                val iconPath = (weatherIconRepository as WeatherIconResolver).getIconPath("color", weatherIcon, isNight)
                Glide.with(view).load("file:///android_asset/" + iconPath).into(vsIcon)
            }

            // The captions are read back from the views at this point. The second caption is
            // vsCity, so it may be the city name, "-" or the prompt text.
            val modelCaption1 = view.findViewById<TextView>(R.id.modelCaption1).text
            val modelCaption2 = view.findViewById<TextView>(R.id.vsCity).text

            // the place with the higher temperature wins
            if (firstPlaceDegrees < secondPlaceDegrees) {
                winner.text = "${modelCaption2}\nwins!";
            } else if (secondPlaceDegrees < firstPlaceDegrees) {
                winner.text = "${modelCaption1}\nwins!";
            } else {
                winner.text = "draw";
            }
        }
    }
}
