/*
 * Fills a Weather Wars watermark layout with current weather and a city name taken from the
 * activity-scoped DataViewModel. setView, given the inflated layout, runs the parent's setView
 * first. It then binds eight views, wires the button to a WatermarkClickListener and writes "-"
 * placeholders. Next it reads the stored values under the "present_weather_wars" and
 * "second_places_weather_wars" keys once, replacing placeholders only where data exists. Nothing
 * here watches for later changes, so the layout shows whatever data was present when setView ran.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import app.photos.adapter.WatermarkClickListener
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository
import analytics.api.Marker
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import units.DegreeStyle
import app.location.LocationTracker
import app.shared.TemperatureFormatter

/**
 * Weather Wars watermark.
 * Shows the city name, temperature, and weather details from the shared
 * DataViewModel.
 */
class Watermark40(
    settings: AppSettings,
    weatherIconRepository: WeatherIconRepository,
    session: Session,
    analyticsCenter: Marker,
    myLocationManager: LocationTracker,
) : WeatherWarsWatermark(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {

    /**
     * These are bound only in setView, so reading any of them before setView runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vsIcon: ImageView
    lateinit var vsTemperature: TextView
    lateinit var vsCity: TextView
    lateinit var vsWindSpeed: TextView
    lateinit var vsPrecip: TextView
    lateinit var vsUv: TextView
    lateinit var vsHumidity: TextView
    lateinit var vsDate: TextView

    override fun setView(view: View) {
        super.setView(view)

        vsIcon = view.findViewById(R.id.watermark_weather_wars_v1_icon)
        vsTemperature = view.findViewById(R.id.watermark_weather_wars_v1_vars_temperature)
        vsCity = view.findViewById(R.id.watermark_weather_wars_v1_vars_city)
        vsWindSpeed = view.findViewById(R.id.watermark_weather_wars_v1_vars_wind_speed)
        vsPrecip = view.findViewById(R.id.watermark_weather_wars_v1_vars_precip)
        vsUv = view.findViewById(R.id.watermark_weather_wars_v1_vars_uv)
        vsHumidity = view.findViewById(R.id.watermark_weather_wars_v1_vars_humidity)
        vsDate = view.findViewById(R.id.watermark_weather_wars_v1_vars_date)

        // Clicks on the button go to a WatermarkClickListener that receives this watermark and its
        // root view.
        view.findViewById<View>(R.id.watermark_weather_wars_v1_button)
            .setOnClickListener(WatermarkClickListener(8, view, this))

        val ctx = view.context
        val tf = TemperatureFormatter(ctx, settings)

        // Placeholders are written before any lookup, so each field whose data is missing stays
        // "-". The city shows a prompt that is kept when no places are stored.
        vsTemperature.text = "-"
        vsWindSpeed.text = "-"
        vsPrecip.text = "-"
        vsUv.text = "-"
        vsHumidity.text = "-"
        vsDate.text = "-"
        vsCity.text = "Tap to add next location"

        // Read from the activity's shared DataViewModel
        val activity = view.context as FragmentActivity
        // The cast above throws ClassCastException if the view's context is not a
        // FragmentActivity. Scoping the provider to the activity returns the same DataViewModel
        // instance that other screens of that activity get.
        val dataViewModel = ViewModelProvider(activity)[DataViewModel::class.java]

        val weatherData = dataViewModel.getWeatherData("present_weather_wars").value
        if (weatherData != null) {
            // A null current block makes each metric fall back to 0, so a missing reading appears
            // as a formatted zero rather than "-".
            vsTemperature.text = tf.formatTemperature(weatherData.current?.temperature ?: 0, DegreeStyle.SHORT)
            vsWindSpeed.text = tf.formatWindSpeed(weatherData.current?.windSpeed ?: 0, true)
            vsPrecip.text = tf.formatPrecipitation(weatherData.current?.precip ?: 0)
            vsUv.text = TemperatureFormatter.formatUvIndex(weatherData.current?.uvIndex ?: 0)
            vsHumidity.text = TemperatureFormatter.formatHumidity(weatherData.current?.humidity ?: 0)

            // Local time of the weather data
            val localTime = weatherData.current?.localTime
            if (localTime != null) {
                // The "H:mm" pattern gives 24-hour time with no leading zero on the hour, for
                // example 9:05 or 21:30, using the device's default locale and time zone.
                vsDate.text = SimpleDateFormat("H:mm", Locale.getDefault()).format(localTime)
            }

            // Weather icon
            val weatherIconEnum = weatherData.current?.let { WeatherData.Icon.valueOf(it.icon) }
            // The valueOf above needs the icon string to match an Icon constant's name exactly;
            // any other string throws IllegalArgumentException and stops the rest of setView, so
            // the city is never filled in.
            if (weatherIconEnum != null) {
                // A missing sunrise or sunset time falls back to Date(0), the epoch, before it is
                // compared with the session date.
                val isNight = WeatherWarsWatermark.isNight(
                    session.getSessionDate(),
                    Date(weatherData.current?.sunriseTime ?: 0L),
                    Date(weatherData.current?.sunsetTime ?: 0L)
                )
                val iconPath = weatherIconRepository.getIconPath("color", weatherIconEnum, isNight)
                // The repository's path is relative to the app assets, so it is prefixed with the
                // android_asset file URI before Glide loads it into the icon view.
                Glide.with(view).load("file:///android_asset/$iconPath").into(vsIcon)
            }
        }

        // CITY — from the "locality" address component
        val secondPlaces = dataViewModel.getPlaces("second_places_weather_wars").value
        if (!secondPlaces.isNullOrEmpty()) {
            // The first entry typed "locality" wins. For example, places [route "Main St",
            // locality "Paris"] give "Paris". A non-empty list with no locality entry gives "-",
            // and a null or empty list leaves the prompt.
            vsCity.text = secondPlaces.firstOrNull { it.type == "locality" }?.name
                ?: "-"
        }
    }
}
