/*
 * Keeps the root view at a fixed aspect ratio. After setView, a posted task sets the view's height
 * from its measured width and requests a new layout.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import android.view.View
import analytics.api.Marker
import app.location.LocationTracker
import app.photo.filters.Session
import app.photo.filters.AppSettings
import app.photo.filters.WeatherIconRepository

class DoubleDegree1(
    settings: AppSettings,
    weatherIconRepository: WeatherIconRepository,
    session: Session,
    analyticsCenter: Marker,
    myLocationManager: LocationTracker
) : LayoutController(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {

    override fun setView(view: View) {
        super.setView(view)
        view.post(Runnable {
            // The height is 5 * width / 30 using integer arithmetic, so a view 600 pixels wide
            // gets a height of 100 pixels.
            view.layoutParams.height = (5 * view.width / 30)
            view.requestLayout()
        })
    }

}
