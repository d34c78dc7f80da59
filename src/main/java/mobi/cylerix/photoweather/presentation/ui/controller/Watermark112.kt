/*
 * Shows the temperature followed by the session time and date in the bottom line label. The
 * formatter is created on the first update and reused after that.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import analytics.api.Marker
import android.content.Context
import android.os.Bundle
import app.photo.filters.Session
import app.photo.filters.SessionStore
import app.photo.filters.AppSettings
import app.photo.filters.SettingsStore
import app.photo.filters.WeatherIconRepository
import dates.DateUtils
import units.DegreeStyle
import app.shared.TemperatureFormatter
import org.apache.commons.lang3.StringUtils.capitalize
import app.location.LocationTracker
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.ControllerTextView
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Watermark112(
    settings: AppSettings,
    weatherIconRepository: WeatherIconRepository,
    session: Session,
    analyticsCenter: Marker,
    myLocationManager: LocationTracker
) : LayoutController(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {

    var formatter: TemperatureFormatter? = null

    override fun update(context: Context, bundle: Bundle?, data: WeatherData?) {
        super.update(context, bundle, data)

        // Returns early when the layout has no such label, before the formatter is created.
        val textView = view.findViewById<ControllerTextView>(R.id.bottomLine4) ?: return

        if(formatter == null) {
            formatter = TemperatureFormatter(context, settings)
        }

        // A temperature passed in the bundle under key_temperature takes priority over the current
        // reading. With neither, it is 0.
        val temperature = bundle?.getSerializable("key_temperature") as Int? ?: data?.current?.temperature ?: 0
        val temperatureText = formatter?.formatTemperature(temperature, DegreeStyle.LONG)
        textView.setBaseTemperature(temperature)

        // English is forced while the watermark setting is on. Otherwise the device locale shapes
        // the date text.
        val locale = if((settings as SettingsStore).isWatermarkEnabled) Locale.ENGLISH else Locale.getDefault()
        val date = Date()
        // Uses the session's date when the session reports that the user chose it. Otherwise it
        // uses the current time.
        val sessionDate = if((session as SessionStore).isSessionDateFromUser() && !date.after(DateUtils.endOfDay(Date()))) (session as SessionStore).getSessionDate() else date
        // The pattern gives the hour without a leading zero and the minutes, then
        // day/month/two-digit year with no zero padding.
        val sessionDateText = SimpleDateFormat("H:mm d/M/yy", locale).format(sessionDate)

        textView.text  = "$temperatureText ${capitalize(sessionDateText)}"
    }
}
