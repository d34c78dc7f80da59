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
import unnamed.MyLocationManager
import unnamed.Session
import unnamed.Settings
import unnamed.TextFormatter
import unnamed.WeatherIconRepository
import unnamed.WeatherViewModel

class Blue04(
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

  private var viewModel: WeatherViewModel? = null

  override fun setView(view: View) {
    super.setView(view)
    // The view's context must be a FragmentActivity or this cast throws. The view model is scoped
    // to that activity.
    viewModel =
        ViewModelProvider((view.context as FragmentActivity)).get<WeatherViewModel>()
  }

  override fun update(context: Context, customData: Bundle?, weatherData: WeatherData?) {
    super.update(context, customData, weatherData)
    // Builds "summary / date, place". Only the date is always present.
    view?.findViewById<AutoResizeTextView?>(R.id.text_view)?.apply {
      val builder = StringBuilder()
      weatherData?.latest?.summary?.let {
        builder.append(TextFormatter.formatSummary(it))
        builder.append(" / ")
      }
      // Uses the session's date when one is set, otherwise the current time. The session must be a
      // DateSession or the cast throws.
      builder.append(dateFormat.format(if ((session as DateSession).isDateSet()) {
        (session as DateSession).getDate()
      } else {
        Date()
      }))
      // A missing view model or value gives an empty list, so no locality can be found.
      val places = viewModel?.get("default")?.value ?: emptyList()

      // A custom place wins over the locality of the default place
      val temperature = customData?.getString("key_place")
      // A custom place is taken even when blank and is then dropped below, so no place is shown.
      val place = if (customData != null && temperature != null) {
        temperature
      } else {
        places.firstOrNull { it.type == "locality" }?.officialName
      }
      place?.takeIf { it.isNotBlank() }?.let {
        builder.append(", ")
        builder.append(it)
      }
      text = builder
    }
  }

  /**
   * Formats with the default locale, e.g. "5 Mar".
   */
  private val dateFormat = SimpleDateFormat("d MMM")
}
