/*
 * Fills two labels of a watermark layout from weather data. The first label gets the capitalized
 * summary and the wind speed; the second gets the temperature and an optional feels-like text.
 * setView reads the weather from the activity-scoped DataViewModel, and update later pushes new
 * data through the same two setters. Both setters share one lazily built TemperatureFormatter, so
 * whichever setter runs first creates it and later calls reuse it.
 */
package mobi.cylerix.photoweather.presentation.ui.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.ControllerTextView
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import mobi.cylerix.weathershotapp.R
import analytics.api.Marker
import app.photo.filters.AppSettings
import app.photo.filters.SettingsStore
import app.location.LocationTracker
import app.photo.filters.SessionStore
import app.photo.filters.Session
import app.shared.TemperatureFormatter
import app.photo.filters.WeatherIconRepository
import dates.DateUtils
import java.util.Date
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import org.apache.commons.lang3.StringUtils.capitalize
import units.DegreeStyle

class Originals4(
    settings: AppSettings,
    weatherIconRepository: WeatherIconRepository,
    session: Session,
    analyticsCenter: Marker,
    myLocationManager: LocationTracker,
) : WeatherWarsWatermark(
    settings, weatherIconRepository, session,
    analyticsCenter, myLocationManager
) {

    /**
     * Stays null until the first setter call. It is then created from that label's context and the
     * settings, and kept for every later call.
     */
    var formatter: TemperatureFormatter? = null

    fun setConditionText(controllerTextView: ControllerTextView, weather: WeatherData?) {
        if (formatter == null) {
            formatter = TemperatureFormatter(
                controllerTextView.context,
                settings
            )
        }

        val buffer = StringBuilder()
        // A missing weather object, current block or summary all give an empty string. For
        // example, a summary of "clear" becomes "Clear".
        val condition = weather?.current?.summary?.let { capitalize(it) } ?: ""
        buffer.append(condition)
        // The separator is added only after a non-empty condition, so a missing summary leaves no
        // leading space.
        if (buffer.isNotEmpty()) {
            buffer.append(" ")
        }
        // The wind speed is truncated by toInt, so 4.8 is formatted as 4. Any missing link in the
        // chain gives "-", which makes the text "Clear -" when only the wind is absent.
        val wind = weather?.current?.windSpeed?.toInt()?.let {
            formatter?.formatWindSpeed(it, true)
        } ?: "-"
        buffer.append(wind)

        controllerTextView.text = buffer.toString()
    }

    fun setTemperatureText(
        controllerTextView: ControllerTextView,
        customData: Bundle?,
        weather: WeatherData?,
    ) {
        if (formatter == null) {
            formatter = TemperatureFormatter(
                controllerTextView.context,
                settings
            )
        }

        // A temperature set by the user takes precedence over the measured one
        val currentTemp = (customData?.getSerializable("key_temperature") as Int?)
            ?: weather?.current?.temperature ?: 0

        // With neither a custom nor a measured temperature, 0 is formatted, so this part of the
        // label is never blank.
        val temperature = formatter?.formatTemperature(
            currentTemp, DegreeStyle.LONG
        )

        // The label receives the raw value, including the 0 fallback, not the formatted string.
        controllerTextView.setBaseTemperature(currentTemp)

        // Feels-like comes only from measured data, even when a custom temperature overrides the
        // main value. When it is null, the whole suffix is skipped.
        val feelsLike = weather?.current?.apparentTemperature?.let { formatter?.formatTemperature(
            it, DegreeStyle.LONG
        ) }

        val buffer = StringBuilder()
        temperature?.let {
            buffer.append(it)
        }
        feelsLike?.let {
            if (buffer.isNotEmpty()) {
                buffer.append(" ")
            }
            // Requires the settings object to be a SettingsStore; otherwise this cast throws.
            val feelsLikePattern = if ((settings as SettingsStore).isWatermarkEnabled)
                // The isWatermarkEnabled flag selects the english_feels_like resource over the
                // default feels_like one.
                R.string.english_feels_like
            else
                R.string.feels_like
            // With formatted values T and F, the result is "T <feels-like text> F". The space
            // before it is dropped when T is null.
            buffer.append(
                StringBuilder(
                    controllerTextView.context.getString(
                        feelsLikePattern
                    )
                ).append(" ").append(it).toString()
            )
        }

        controllerTextView.text = buffer.toString()
    }

    override fun setView(view: View) {
        super.setView(view)

        val context = view.context

        // The view must be hosted by a FragmentActivity. Scoping the provider to that activity
        // means the DataViewModel instance is shared with anything else using the same activity.
        val viewModelStoreOwner = context as FragmentActivity
        val viewModel = ViewModelProvider(viewModelStoreOwner)
            .get(DataViewModel::class.java)
        // The "past" data set is chosen only when the user picked the session date and it is not
        // after midnight today. A date of yesterday gives "past", while today at 10:00 gives
        // "default". value is a snapshot and may be null, which both setters accept.
        val weatherData = viewModel.getWeatherData(
            if ((session as SessionStore).isSessionDateFromUser() && !(session as SessionStore).getSessionDate().after(DateUtils.startOfDay(Date())))
                "past"
            else "default"
        ).value

        view.findViewById<ControllerTextView>(R.id.controller_first)
            ?.let {
                setConditionText(it, weatherData)
            }

        view.findViewById<ControllerTextView>(R.id.controller_second)
            ?.let {
                // Here the custom data comes from the view model's forecastDisplayState instead of
                // a passed Bundle.
                setTemperatureText(
                    it, viewModel
                        .forecastDisplayState
                        .toLayoutData(),
                    weatherData
                )
            }
    }

    override fun update(
        context: Context,
        customData: Bundle?,
        weatherData: WeatherData?,
    ) {
        // The base update runs first. If no view has been set yet, both lookups yield null and no
        // label is touched.
        super.update(context, customData, weatherData)

        view?.findViewById<ControllerTextView>(R.id.controller_first)
            ?.let {
                setConditionText(it, weatherData)
            }

        view?.findViewById<ControllerTextView>(R.id.controller_second)
            ?.let {
                setTemperatureText(
                    it, customData,
                    weatherData
                )
            }
    }
}
