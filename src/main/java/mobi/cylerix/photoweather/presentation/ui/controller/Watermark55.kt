package mobi.cylerix.photoweather.presentation.ui.controller

import android.content.Context
import android.os.Bundle
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.IAmHereLabel
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import mobi.cylerix.weathershotapp.R
import analytics.api.Marker
import app.photo.filters.AppSettings
import app.location.LocationTracker
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository

class Watermark55(
    settings: AppSettings,
    weatherIconRepository: WeatherIconRepository,
    session: Session,
    analyticsCenter: Marker,
    myLocationManager: LocationTracker,
) : LayoutController(
    settings, weatherIconRepository, session,
    analyticsCenter, myLocationManager
) {

    override fun update(
        context: Context,
        customData: Bundle?,
        weatherData: WeatherData?,
    ) {
        // Nothing happens until a view is attached or when the layout has no such label.
        view?.findViewById<IAmHereLabel>(R.id.im_here_label)
            ?.run {
                // A null, empty or whitespace-only text removes the background. Any other text
                // shows the drawable.
                if (text.isNullOrBlank()) {
                    setBackgroundDrawable(null)
                } else
                    setBackgroundResource(R.drawable.originals_0_im_here_background)
            }
    }
}
