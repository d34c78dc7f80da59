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
import unnamed.AnalyticsCenter
import unnamed.DateSession
import unnamed.LocaleSettings
import unnamed.MyLocationManager
import unnamed.Session
import unnamed.Settings
import unnamed.TextFormatter
import unnamed.WeatherFormatter
import unnamed.WeatherIconRepository
import unnamed.WeatherViewModel

class Blue05(
  settings: Settings,
  weatherIconRepository: WeatherIconRepository,
  session: Session,
  analyticsCenter: AnalyticsCenter,
  myLocationManager: MyLocationManager
) : LayoutController(
  settings,
  weatherIconRepository,
  session,
  analyticsCenter,
  myLocationManager
) {
  private var weatherFormatter: WeatherFormatter? = null

  override fun setView(view: View) {
    super.setView(view)
    // Makes sure the activity's view model exists
    ViewModelProvider((view.context as FragmentActivity)).get<WeatherViewModel>()
    // Built once per view and kept for later updates, so it holds the view's context.
    weatherFormatter = WeatherFormatter(view.context, settings)
  }

  override fun update(context: Context, customData: Bundle?, weatherData: WeatherData?) {
    super.update(context, customData, weatherData)
    view?.findViewById<AutoResizeTextView?>(R.id.text_view)?.apply {
      // Builds "summary date temperature, wind label direction". The summary and the wind part are
      // optional.
      val builder = StringBuilder()
      weatherData?.latest?.summary?.let {
        builder.append(TextFormatter.formatSummary(it))
        builder.append(" ")
      }
      builder.append(dateFormat.format(if ((session as DateSession).isDateSet()) {
        (session as DateSession).getDate()
      } else {
        Date()
      }))
      // A custom temperature wins only if it is stored as an Int. Any other type, or a missing
      // key, falls back to the latest reading.
      val temperatureLatest = customData?.getSerializable("key_temperature") as? Int
          ?: weatherData?.latest?.temperature
      // Appended whenever a formatter exists, even if both temperatures are null. What is shown
      // then depends on formatTemperature.
      weatherFormatter?.let { formatter ->
        val temper = formatter.formatTemperature(2, temperatureLatest, false)
        builder.append(" ")
        builder.append(temper)
      }
      // The bearing is truncated by toInt. The wind part is skipped when there is no bearing or
      // formatter, or when the result is blank.
      weatherData?.latest?.windBearing?.toInt()?.let {
        weatherFormatter?.formatWind(it, true)
      }?.takeIf { it.isNotBlank() }?.let {
        builder.append(", ")
        // The settings must be LocaleSettings. The English label is chosen when they report
        // English.
        if ((settings as LocaleSettings).isEnglish()) {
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

  private val dateFormat = SimpleDateFormat("d MMM")
}
