/*
 * Fills two optional labels with weather detail. The top line gets the feels-like temperature, the
 * wind speed-to-gust range with its unit, and two values derived from the gust. The date line gets
 * the day's high and low temperatures with the session date. Each label is skipped when the layout
 * lacks it, and the formatter is created on the first update and reused after that.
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
import util.StringFormatter

class Watermark113(
    settings: AppSettings,
    weatherIconRepository: WeatherIconRepository,
    session: Session,
    analyticsCenter: Marker,
    myLocationManager: LocationTracker
) : LayoutController(settings, weatherIconRepository, session, analyticsCenter, myLocationManager) {

    var formatter: TemperatureFormatter? = null

    override fun update(context: Context, bundle: Bundle?, data: WeatherData?) {
        super.update(context, bundle, data)

        if(formatter == null) {
            formatter = TemperatureFormatter(context, settings)
        }

        var textView = view.findViewById<ControllerTextView>(R.id.topLine1)

        if(textView != null) {

            // Each value is formatted only when present. A missing reading shows "-" so the line
            // keeps its shape.
            val apparentTemperatureText = data?.current?.apparentTemperature?.let { formatter?.formatTemperature(it, DegreeStyle.LONG) } ?: "-"
            val windSpeedText = data?.current?.windSpeed?.let { formatter?.formatWindSpeed(it, false) } ?: "-"
            val windGustText = data?.current?.windGust?.let  { formatter?.formatWindSpeed(it, false) } ?: "-"
            // The label comes from the speed unit setting.
            val windSpeedUnitText = context.getString(TemperatureFormatter.windSpeedUnits[StringFormatter.toIndex((settings as SettingsStore).getWindSpeedUnit())])
            // formatPercent and formatValue both work on the same gust reading. Without a gust
            // they show "-%" and "-".
            val windGustPercentText = data?.current?.windGust?.let  { formatter?.formatPercent(it) } ?: "-%"
            val windGustValueText = data?.current?.windGust?.let  { formatter?.formatValue(it) } ?: "-"

            // With no current data, the line reads ≈- --- followed by the unit label and then -%
            // -, because speed and gust are joined by a hyphen.
            textView.text = "≈$apparentTemperatureText $windSpeedText-$windGustText$windSpeedUnitText $windGustPercentText $windGustValueText"
        }

        textView = view.findViewById<ControllerTextView>(R.id.dateLine)

        if (textView != null) {

            val maxTemperatureText = data?.current?.temperatureHigh?.let { formatter?.formatTemperature(it, DegreeStyle.LONG) } ?: "-"
            val minTemperatureText = data?.current?.temperatureLow?.let { formatter?.formatTemperature(it, DegreeStyle.LONG)} ?: "-"
            // As in the top line, the locale is English while the watermark setting is on. The
            // date is the user-chosen session date when the session reports one, and the current
            // date otherwise.
            val locale = if((settings as SettingsStore).isWatermarkEnabled) Locale.ENGLISH else Locale.getDefault()
            val date = Date()
            val sessionDate = if((session as SessionStore).isSessionDateFromUser() && !date.after(DateUtils.endOfDay(Date()))) (session as SessionStore).getSessionDate() else date
            val sessionDateText = SimpleDateFormat("d/M/yy", locale).format(sessionDate)

            // With no data, this shows ↑- ↓- before the date.
            textView.text = "↑$maxTemperatureText ↓$minTemperatureText ${capitalize(sessionDateText)}"
        }

    }
}
