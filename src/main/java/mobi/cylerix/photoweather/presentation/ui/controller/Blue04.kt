/*
 * Builds a one-line caption for an auto-resizing text view from the capitalized current weather
 * summary, a day-and-month date and a place name. The date comes from the session. The place comes
 * from the custom data bundle or from the address list that the activity-scoped DataViewModel
 * holds under "default". setView has to run before update: until then view is null and the text
 * view is not touched.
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
import app.location.LocationTracker
import app.photo.filters.Session
import app.photo.filters.AppSettings
import org.apache.commons.lang3.StringUtils.capitalize
import app.photo.filters.WeatherIconRepository
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import geocoding.AddressComponent

class Blue04(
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
   * Set in setView. While it is null no places are found, so only a custom place can appear.
   */
  private var viewModel: DataViewModel? = null

  override fun setView(view: View) {
    super.setView(view)
    // The cast requires the view's context to be a FragmentActivity; any other context throws a
    // ClassCastException.
    viewModel =
        ViewModelProvider((view.context as FragmentActivity)).get<DataViewModel>()
  }

  override fun update(context: Context, customData: Bundle?, weatherData: WeatherData?) {
    super.update(context, customData, weatherData)
    view?.findViewById<AutoResizeTextView?>(R.id.text_view)?.apply {
      // Parts are appended in order as summary, " / ", date, then ", " and place, giving for
      // example "Light rain / 3 Oct, Lyon". Each missing part drops out together with its
      // separator.
      val builder = StringBuilder()
      weatherData?.current?.summary?.let {
        builder.append(capitalize(it))
        builder.append(" / ")
      }
      // Uses the session's date when one is set, otherwise the current time. The session must be a
      // SessionStore or the cast throws.
      builder.append(dateFormat.format(if ((session as SessionStore).isSessionDateFromUser()) {
        (session as SessionStore).getSessionDate()
      } else {
        Date()
      }))
      // The LiveData's value is cast to the list type without a check. A missing view model, a
      // missing LiveData or a null value all give an empty list.
      val places = viewModel?.getCurrentWeatherLiveData("default")?.value as List<AddressComponent>? ?: emptyList()

      // A custom place wins over the locality of the default place
      val customPlace = customData?.getString("key_place")
      // An empty custom place still wins here and is then dropped by the blank check below, so the
      // locality is not used in its place.
      val place = if (customData != null && customPlace != null) {
        customPlace
      } else {
        places.firstOrNull { it.type == "locality" }?.name
      }
      place?.takeIf { it.isNotBlank() }?.let {
        builder.append(", ")
        builder.append(it)
      }
      text = builder
    }
  }

  /**
   * Formats with the default locale, so the third of October shows as "3 Oct" in an English
   * locale.
   */
  private val dateFormat = SimpleDateFormat("d MMM")
}
