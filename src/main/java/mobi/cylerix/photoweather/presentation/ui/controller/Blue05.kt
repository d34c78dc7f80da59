/*
 * Builds a caption for an auto-resizing text view from the capitalized weather summary, a
 * day-and-month date, a temperature and a wind part. setView creates a TemperatureFormatter from
 * the view's context and the settings. update then appends each part in turn, taking the date from
 * the session and the temperature from the custom data bundle or the current weather. If setView
 * has not run, both the temperature and the wind parts are left out.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.get
import java.text.SimpleDateFormat
import java.util.Date
import mobi.cylerix.commonandroid.widget.AutoResizeTextView
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import mobi.cylerix.weathershotapp.R
import analytics.api.Marker
import app.photo.filters.SessionStore
import app.photo.filters.SettingsStore
import app.location.LocationTracker
import app.photo.filters.Session
import app.photo.filters.AppSettings
import org.apache.commons.lang3.StringUtils.capitalize
import app.shared.TemperatureFormatter
import units.DegreeStyle
import app.photo.filters.WeatherIconRepository
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import geocoding.AddressComponent

class Blue05(
  settings: AppSettings,
  weatherIconRepository: WeatherIconRepository,
  session: Session,
  analyticsCenter: Marker,
  myLocationManager: LocationTracker
) : LayoutController(
  settings,
  weatherIconRepository,
  session,
  analyticsCenter,
  myLocationManager
) {
  /**
   * Null until setView runs. While it is null, the temperature part and the wind part are both
   * skipped.
   */
  private var weatherFormatter: TemperatureFormatter? = null

  override fun setView(view: View) {
    super.setView(view)
    // Makes sure the activity's view model exists
    ViewModelProvider((view.context as FragmentActivity)).get<DataViewModel>()
    weatherFormatter = TemperatureFormatter(view.context, settings)
  }

  override fun update(context: Context, customData: Bundle?, weatherData: WeatherData?) {
    super.update(context, customData, weatherData)
    view?.findViewById<AutoResizeTextView?>(R.id.text_view)?.apply {
      // Summary and date are separated by a single space. The temperature follows after another
      // space, and the wind part follows after a comma.
      val builder = StringBuilder()
      weatherData?.current?.summary?.let {
        builder.append(capitalize(it))
        builder.append(" ")
      }
      builder.append(dateFormat.format(if ((session as SessionStore).isSessionDateFromUser()) {
        (session as SessionStore).getSessionDate()
      } else {
        Date()
      }))
      // An Int stored under key_temperature overrides the forecast. A value of any other type, or
      // no value, falls back to the current temperature.
      val temperatureLatest = customData?.getSerializable("key_temperature") as? Int
          ?: weatherData?.current?.temperature
      weatherFormatter?.let { formatter ->
        val temperatureText = temperatureLatest?.let { formatter.formatTemperature(it, DegreeStyle.LONG) } ?: "-"
        builder.append(" ")
        builder.append(temperatureText)
      }
      // The wind direction is truncated to an Int before formatting. A missing direction, a
      // missing formatter or a blank formatted result drops the whole wind part, including its
      // comma.
      weatherData?.current?.windDirection?.toInt()?.let {
        weatherFormatter?.formatWind(it, true)
      }?.takeIf { it.isNotBlank() }?.let {
        builder.append(", ")
        // The settings must be a SettingsStore. The English label is chosen when they report
        // English.
        if ((settings as SettingsStore).isWatermarkEnabled) {
          builder.append(context.getString(R.string.english_wind))
        } else {
          builder.append(context.getString(R.string.wind))
        }
        builder.append(" ")
        builder.append(it)
      }
      text = builder
    }
  }

  /**
   * Formats with the default locale, for example "3 Oct" in an English locale.
   */
  private val dateFormat = SimpleDateFormat("d MMM")
}
