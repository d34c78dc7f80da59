/*
 * Fills the textWatermark label with a caption for the current weather on each update, unless
 * customData carries a non-blank "key_custom_text". The caption comes from getResource, which
 * picks a string by the current icon and by the watermark setting. A "breaking" string is used
 * when the setting is on and a "normal" one when it is off. Only SUNNY also checks the session
 * date against sunrise and sunset to choose between a day and a night string.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import analytics.api.Marker
import android.content.Context
import android.os.Bundle
import app.location.LocationTracker
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.SessionStore
import app.photo.filters.SettingsStore
import app.photo.filters.WeatherIconRepository
import java.util.Date
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.UserTextView
import mobi.cylerix.photowheater.data.weather.models.WeatherData

class BreakingNewsWatermark(settings: AppSettings?, weatherIconRepository: WeatherIconRepository?, session: Session?, analyticsCenter: Marker?, myLocationManager: LocationTracker?) :
    LayoutController(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {
    override fun update(context: Context?, customData: Bundle?, data: WeatherData?) {
        super.update(context, customData, data)

        // without a custom text, show a caption matching the current weather
        val customText = customData?.getString("key_custom_text")
        if (customText.isNullOrBlank()) {
            // settings must be a SettingsStore, and a null or other value makes this cast throw.
            val hasWatermark: Boolean = (settings as SettingsStore).isWatermarkEnabled
            var currentIcon: WeatherData.Icon? = null

            val current = data?.current
            if (current != null) {
                // valueOf needs the icon string to equal an enum constant name exactly, or it
                // throws IllegalArgumentException; without current data the icon stays null.
                currentIcon = WeatherData.Icon.valueOf(current.icon)
            }

            // A null icon falls to the else branch and gets the something-cloudy caption.
            val resId: Int = Companion.getResource(hasWatermark, currentIcon, data, session)
            getView().findViewById<UserTextView?>(R.id.textWatermark)?.setText(resId)
        }
    }

    private companion object {
        fun getResource(
            hasWatermark: Boolean,
            icon: WeatherData.Icon?,
            data: WeatherData?,
            session: Session?
        ): Int {
            var stringId: Int

            when (icon) {
                // CLEAR gets a single sunny caption with no day or night check, unlike SUNNY
                // below.
                WeatherData.Icon.CLEAR -> stringId = if (hasWatermark) R.string.pw1_breaking_sunny else R.string.pw1_normal_sunny
                WeatherData.Icon.RAIN -> stringId = if (hasWatermark) R.string.pw1_breaking_rainy else R.string.pw1_normal_rainy
                WeatherData.Icon.PARTLY_CLOUDY -> stringId = if (hasWatermark) R.string.pw1_breaking_cloudy else R.string.pw1_normal_cloudy
                WeatherData.Icon.WIND -> stringId = if (hasWatermark) R.string.pw1_breaking_windy else R.string.pw1_normal_windy
                WeatherData.Icon.CLOUDY -> stringId = if (hasWatermark) R.string.pw1_breaking_very_cloudy else R.string.pw1_normal_very_cloudy
                WeatherData.Icon.SNOW -> stringId = if (hasWatermark) R.string.pw1_breaking_snowy else R.string.pw1_normal_snowy
                WeatherData.Icon.SUNNY -> {
                    // Missing times become epoch 0, so both bounds are equal and the test below
                    // always picks the night caption.
                    val sunriseDate = Date(data?.current?.sunriseTime ?: 0L)
                    val sunsetDate = Date(data?.current?.sunsetTime ?: 0L)

                    val dateChecker = session as SessionStore

                    // if current date is between sunriseDate and sunsetDate then it is day time, else night
                    stringId = if ((dateChecker.getSessionDate().after(sunriseDate)
                                && dateChecker.getSessionDate().before(sunsetDate))
                    ) {
                        // The bounds are strict. With sunrise 06:00 and sunset 18:00, a session
                        // date of 12:00 gives the day caption, while exactly 06:00 or 18:00 gives
                        // night.
                        if (hasWatermark) R.string.pw1_breaking_sunny_day else R.string.pw1_normal_sunny_day
                    } else {
                        if (hasWatermark) R.string.pw1_breaking_sunny_night else R.string.pw1_normal_sunny_night
                    }
                }

                WeatherData.Icon.FOG -> stringId = if (hasWatermark) R.string.pw1_breaking_foggy else R.string.pw1_normal_foggy
                WeatherData.Icon.THUNDER -> stringId = if (hasWatermark) R.string.pw1_breaking_thunder else R.string.pw1_normal_thunder
                WeatherData.Icon.SLEET -> stringId = if (hasWatermark) R.string.pw1_breaking_sleety else R.string.pw1_normal_sleety
                else -> stringId = if (hasWatermark) R.string.pw1_breaking_something_cloudy else R.string.pw1_normal_something_cloudy
            }

            return stringId
        }
    }
}
