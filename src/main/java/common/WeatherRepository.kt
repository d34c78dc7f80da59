package common

import android.content.Context
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository
import app.shared.TemperatureFormatter
import geocoding.AddressComponent
import java.text.SimpleDateFormat
import java.util.Locale
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import units.DegreeStyle

/**
 * Fills a sticker's "textProvider" or "srcProvider": the current temperature, the place, the
 * session's date (in the sticker's "format") or the weather icon's asset path (in its "iconSet").
 */
class WeatherRepository(
    val activity: Context,
    val settings: AppSettings,
    val dataViewModel: DataViewModel,
    val weatherIconRepository: WeatherIconRepository,
    val session: Session
) {
    /** The places that "location" reads: a snapshot when one is set (the sticker catalog's), else the current ones. */
    var calendarItems: List<*>? = null

    /** A catalog cell's provider value; without a provider, the sticker's own "text". */
    fun resolveProvider(name: String?, attributes: Map<String, Any?>): String =
        if (name == null) attributes["text"] as String? ?: "" else resolve(name, attributes)

    fun resolve(name: String, attributes: Map<String, Any?>): String {
        val current = dataViewModel.weatherRepository.observeWeather("default").value?.current
        @Suppress("UNCHECKED_CAST")
        val places = (calendarItems ?: dataViewModel.getCurrentWeatherLiveData("default").value) as List<AddressComponent>?
        return when (name) {
            "temperature" -> TemperatureFormatter(activity, settings).formatTemperature(current?.temperature ?: 0, DegreeStyle.SHORT)
            "location" -> places?.firstOrNull { it.type == "locality" }?.name ?: "-"
            "date" -> SimpleDateFormat(attributes["format"] as String? ?: "d MMMM yyyy", Locale.getDefault()).format(session.getSessionDate())
            "weather_icon" -> weatherIconRepository.getIconPath(
                attributes["iconSet"] as String? ?: "color", current?.let { WeatherData.Icon.valueOf(it.icon) }, false
            )
            else -> name
        }
    }
}
