/*
 * Fills the custom_text view with a feels-like label, a space and the apparent temperature. "-"
 * takes the temperature's place when the current weather has no apparent temperature. A new
 * TemperatureFormatter is built from the given context on every call.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import android.content.Context
import android.os.Bundle
import mobi.cylerix.commonandroid.widget.AutoResizeTextView
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import mobi.cylerix.weathershotapp.R
import analytics.api.Marker
import app.photo.filters.SettingsStore
import app.location.LocationTracker
import app.photo.filters.Session
import app.photo.filters.AppSettings
import app.shared.TemperatureFormatter
import units.DegreeStyle
import app.photo.filters.WeatherIconRepository

class BreakingNews2(
  settings: AppSettings,
  weatherIconRepository: WeatherIconRepository,
  session: Session,
  analyticsCenter: Marker,
  myLocationManager: LocationTracker
) : LayoutController(
  settings, weatherIconRepository, session, analyticsCenter, myLocationManager
) {

  override fun update(context: Context, customData: Bundle?, weatherData: WeatherData?) {

    // settings must be a SettingsStore or the cast throws. When its isWatermarkEnabled flag is
    // true, the english_feels_like string is used instead of feels_like.
    view?.findViewById<AutoResizeTextView?>(R.id.custom_text)?.let {
      it.text = StringBuilder()
          .append(context.getString(if ((settings as SettingsStore).isWatermarkEnabled) R.string.english_feels_like else R.string.feels_like))
          .append(" ")
          .append(TemperatureFormatter(context, settings).let { formatter -> weatherData?.current?.apparentTemperature?.let { formatter.formatTemperature(it, DegreeStyle.LONG) } ?: "-" })
          .toString()
    }
  }
}
