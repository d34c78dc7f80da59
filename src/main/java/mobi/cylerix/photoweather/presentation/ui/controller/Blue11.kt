package mobi.cylerix.photoweather.presentation.ui.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.get
import mobi.cylerix.commonandroid.widget.AutoResizeTextView
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import mobi.cylerix.weathershotapp.R
import unnamed.AnalyticsCenter
import unnamed.MyLocationManager
import unnamed.Session
import unnamed.Settings
import unnamed.WeatherFormatter
import unnamed.WeatherIconRepository
import unnamed.WeatherViewModel

class Blue11(
  settings: Settings,
  weatherIconRepository: WeatherIconRepository,
  session: Session,
  analyticsCenter: AnalyticsCenter,
  myLocationManager: MyLocationManager
) : LayoutController(
  settings, weatherIconRepository, session, analyticsCenter, myLocationManager
) {

  private var viewModel: WeatherViewModel? = null
  private var weatherFormatter: WeatherFormatter? = null

  override fun setView(view: View) {
    super.setView(view)
    viewModel =
        ViewModelProvider((view.context as FragmentActivity)).get<WeatherViewModel>()
    weatherFormatter = WeatherFormatter(view.context, settings)
  }

  override fun update(context: Context, customData: Bundle?, weatherData: WeatherData?) {
    super.update(context, customData, weatherData)
    // Builds "temperature place", with a space only when both are present.
    view?.findViewById<AutoResizeTextView?>(R.id.text_view)?.apply {
      val builder = StringBuilder()
      // A custom temperature wins only if it is stored as an Int. Otherwise the latest reading is
      // used.
      val temperatureLatest = customData?.getSerializable("key_temperature") as? Int
          ?: weatherData?.latest?.temperature
      weatherFormatter?.let {
        builder.append(it.formatTemperature(2, temperatureLatest, false))
      }
      // A missing view model or value gives an empty list, so no locality can be found.
      val places = viewModel?.get("default")?.value ?: emptyList()

      // A custom place wins over the locality of the default place
      val temperature = customData?.getString("key_place")
      // A custom place is taken even when blank and is then dropped below, leaving no place.
      val place = if (customData != null && temperature != null) {
        temperature
      } else {
        places.firstOrNull { it.type == "locality" }?.officialName
      }
      place?.takeIf { it.isNotBlank() }?.let {
        // Avoids a leading space when no temperature was appended.
        if (builder.isNotEmpty()) {
          builder.append(" ")
        }
        builder .append(it)
      }
      text = builder
    }
  }

}
