/*
 * Shows the temperature followed by a place name in an auto-resizing text view. setView gets the
 * activity-scoped DataViewModel and creates a TemperatureFormatter; update needs both. The
 * temperature comes from the custom data bundle or the current weather. The place is a custom one
 * from the bundle, or else the locality in the view model's "default" address list.
 */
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
import analytics.api.Marker
import app.location.LocationTracker
import app.photo.filters.Session
import app.photo.filters.AppSettings
import app.shared.TemperatureFormatter
import units.DegreeStyle
import app.photo.filters.WeatherIconRepository
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import geocoding.AddressComponent

class Blue11(
  settings: AppSettings,
  weatherIconRepository: WeatherIconRepository,
  session: Session,
  analyticsCenter: Marker,
  myLocationManager: LocationTracker
) : LayoutController(
  settings, weatherIconRepository, session, analyticsCenter, myLocationManager
) {

  /**
   * Null until setView runs. While it is null, the address list is empty and only a custom place
   * can be shown.
   */
  private var viewModel: DataViewModel? = null
  private var weatherFormatter: TemperatureFormatter? = null

  override fun setView(view: View) {
    super.setView(view)
    viewModel =
        ViewModelProvider((view.context as FragmentActivity)).get<DataViewModel>()
    weatherFormatter = TemperatureFormatter(view.context, settings)
  }

  override fun update(context: Context, customData: Bundle?, weatherData: WeatherData?) {
    super.update(context, customData, weatherData)
    view?.findViewById<AutoResizeTextView?>(R.id.text_view)?.apply {
      val builder = StringBuilder()
      // An Int under key_temperature overrides the current temperature. A value of any other type
      // falls back to the forecast.
      val temperatureLatest = customData?.getSerializable("key_temperature") as? Int
          ?: weatherData?.current?.temperature
      // Without a formatter nothing is appended, not even "-", so the text may start directly with
      // the place.
      weatherFormatter?.let {
        builder.append(temperatureLatest?.let { t -> it.formatTemperature(t, DegreeStyle.LONG) } ?: "-")
      }
      // The value is cast to the list type without a check. Any missing link in this chain gives
      // an empty list.
      val places = viewModel?.getCurrentWeatherLiveData("default")?.value as List<AddressComponent>? ?: emptyList()

      // A custom place wins over the locality of the default place
      val customPlace = customData?.getString("key_place")
      // An empty custom place still wins here and is then removed by the blank check, so the
      // locality does not replace it.
      val place = if (customData != null && customPlace != null) {
        customPlace
      } else {
        places.firstOrNull { it.type == "locality" }?.name
      }
      place?.takeIf { it.isNotBlank() }?.let {
        // The space is added only after a temperature part, so a place shown on its own has no
        // leading space.
        if (builder.isNotEmpty()) {
          builder.append(" ")
        }
        builder .append(it)
      }
      text = builder
    }
  }

}
