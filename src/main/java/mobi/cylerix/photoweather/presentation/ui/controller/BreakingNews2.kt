package mobi.cylerix.photoweather.presentation.ui.controller

import android.content.Context
import android.os.Bundle
import mobi.cylerix.commonandroid.widget.AutoResizeTextView
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import mobi.cylerix.weathershotapp.R
import unnamed.AnalyticsCenter
import unnamed.LocaleSettings
import unnamed.MyLocationManager
import unnamed.Session
import unnamed.Settings
import unnamed.WeatherFormatter
import unnamed.WeatherIconRepository

class BreakingNews2(
  settings: Settings,
  weatherIconRepository: WeatherIconRepository,
  session: Session,
  analyticsCenter: AnalyticsCenter,
  myLocationManager: MyLocationManager
) : LayoutController(
  settings, weatherIconRepository, session, analyticsCenter, myLocationManager
) {

  /**
   * super.update is not called, so the base class does no update work for this layout.
   */
  override fun update(context: Context, customData: Bundle?, weatherData: WeatherData?) {

    // Shows "Feels like" and the apparent temperature. A new formatter is created on every update.
    // The label is English when the settings report English.
    view?.findViewById<AutoResizeTextView?>(R.id.custom_text)?.let {
      it.text = StringBuilder()
          .append(context.getString(if ((settings as LocaleSettings).isEnglish()) R.string.english_feels_like else R.string.feels_like))
          .append(" ")
          .append(WeatherFormatter(context, settings).formatTemperature(3, weatherData?.latest?.temperatureApparent, false))
          .toString()
    }
  }
}
