/*
 * Shows a weather summary string in user_text_view, chosen by the current weather icon. When the
 * custom data holds non-blank text under key_custom_text, the method returns right after the base
 * update and leaves the view alone. The settings flag picks between english_ and plain string
 * resources in every branch. The sunny branch also compares the session date with sunrise and
 * sunset and switches to the starry wording outside daylight.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import android.content.Context
import android.os.Bundle
import java.util.Date
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.UserTextView
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import mobi.cylerix.weathershotapp.R
import analytics.api.Marker
import app.photo.filters.SessionStore
import app.photo.filters.SettingsStore
import app.location.LocationTracker
import app.photo.filters.Session
import app.photo.filters.AppSettings
import app.photo.filters.WeatherIconRepository

class BreakingNews3(
  settings: AppSettings,
  weatherIconRepository: WeatherIconRepository,
  session: Session,
  analyticsCenter: Marker,
  myLocationManager: LocationTracker
) : LayoutController(
  settings, weatherIconRepository, session, analyticsCenter, myLocationManager
) {

  override fun update(context: Context, customData: Bundle?, weatherData: WeatherData?) {
    super.update(context, customData, weatherData)
    // Only non-blank custom text stops the method here. A blank string does not, and the summary
    // then overwrites the view.
    customData?.getString("key_custom_text")?.takeIf { it.isNotBlank() }?.let { return }
    // settings must be a SettingsStore. When isWatermarkEnabled is true, every branch below picks
    // the english_ variant of its resource.
    val english = (settings as SettingsStore).isWatermarkEnabled
    // valueOf throws an IllegalArgumentException unless the icon string exactly matches a constant
    // name. When there is no current weather, the icon is null.
    val weatherIcon = weatherData?.current?.let { WeatherData.Icon.valueOf(it.icon) }
    // A null icon, and any constant not listed, falls to the else branch, which uses the unknown
    // summary, the same as UNKNOWN.
    val weatherSummaryId = when (weatherIcon) {
      WeatherData.Icon.CLEAR -> {
        if (english) {
          R.string.english_weather_summary_clear
        } else {
          R.string.weather_summary_clear
        }
      }
      WeatherData.Icon.CLOUDY -> {
        if (english) {
          R.string.english_weather_summary_cloudy
        } else {
          R.string.weather_summary_cloudy
        }
      }
      WeatherData.Icon.FOG -> {
        if (english) {
          R.string.english_weather_summary_fog
        } else {
          R.string.weather_summary_fog
        }
      }
      WeatherData.Icon.PARTLY_CLOUDY -> {
        if (english) {
          R.string.english_weather_summary_partly_cloudy
        } else {
          R.string.weather_summary_partly_cloudy
        }
      }
      WeatherData.Icon.RAIN -> {
        if (english) {
          R.string.english_weather_summary_rain
        } else {
          R.string.weather_summary_rain
        }
      }
      WeatherData.Icon.SLEET -> {
        if (english) {
          R.string.english_weather_summary_sleet
        } else {
          R.string.weather_summary_sleet
        }
      }
      WeatherData.Icon.SNOW -> {
        if (english) {
          R.string.english_weather_summary_snow
        } else {
          R.string.weather_summary_snow
        }
      }
      WeatherData.Icon.SUNNY -> {
        // Date treats these times as epoch milliseconds. A missing time becomes 0, the epoch
        // itself.
        val sunrise = Date(weatherData?.current?.sunriseTime ?: 0L)
        val sunset = Date(weatherData?.current?.sunsetTime ?: 0L)
        // The session date must lie strictly between sunrise and sunset. For example, with sunrise
        // at 06:00 and sunset at 20:00, noon gives sunny and 22:00 gives starry. A missing sunset
        // (0) always gives starry. The session date is used here whether or not the user set it,
        // and session must be a SessionStore.
        if ((session as SessionStore).getSessionDate().after(sunrise) && (session as SessionStore).getSessionDate().before(sunset)) {
          if (english) {
            R.string.english_weather_summary_sunny
          } else {
            R.string.weather_summary_sunny
          }
        } else {
          if (english) {
            R.string.english_weather_summary_starry
          } else {
            R.string.weather_summary_starry
          }
        }

      }
      WeatherData.Icon.THUNDER -> {
        if (english) {
          R.string.english_weather_summary_thunder
        } else {
          R.string.weather_summary_thunder
        }
      }
      WeatherData.Icon.UNKNOWN -> {
        if (english) {
          R.string.english_weather_summary_unknown
        } else {
          R.string.weather_summary_unknown
        }
      }
      WeatherData.Icon.WIND -> {
        if (english) {
          R.string.english_weather_summary_wind
        } else {
          R.string.weather_summary_wind
        }
      }
      else -> {
        if (english) {
          R.string.english_weather_summary_unknown
        } else {
          R.string.weather_summary_unknown
        }
      }
    }

    view?.findViewById<UserTextView?>(R.id.user_text_view)?.setText(weatherSummaryId)
  }
}
