/*
 * Sizes this layout by aspect ratio once its views have been measured. setView sets the root
 * view's height from its width, and update does the same for the child with id target after the
 * base update. Both resizes are posted to the view's message queue, so they run after the current
 * layout pass, when the width is known rather than still zero.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import mobi.cylerix.weathershotapp.R
import analytics.api.Marker
import app.location.LocationTracker
import app.photo.filters.Session
import app.photo.filters.AppSettings
import app.photo.filters.WeatherIconRepository

class Autumn19(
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

  override fun setView(view: View) {
    super.setView(view)
    view.post(Runnable {
      // Height is 100/274 of the width, using integer division, so a view 548 pixels wide gets 200
      // pixels high.
      view.layoutParams.height = (100 * view.width) / 274
      view.requestLayout()
    })
  }

  override fun update(context: Context, customData: Bundle?, weatherData: WeatherData?) {
    super.update(context, customData, weatherData)
    // If no view is set, or it has no child with id target, the method stops after the base
    // update.
    val frameLayout = view?.findViewById<ViewGroup>(R.id.target) ?: return
    frameLayout.post(Runnable {
      // The target child gets 100/320 of its width, so a width of 640 gives a height of 200. This
      // runs again on every update.
      frameLayout.layoutParams.height = (100 * frameLayout.width) / 320
      frameLayout.requestLayout()
    })
  }
}
