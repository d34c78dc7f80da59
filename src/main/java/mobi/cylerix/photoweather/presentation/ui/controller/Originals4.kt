package mobi.cylerix.photoweather.presentation.ui.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.ControllerTextView
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import mobi.cylerix.weathershotapp.R
import unnamed.AnalyticsCenter
import unnamed.AppSettings
import unnamed.ComponentHelper
import unnamed.LanguageSettings
import unnamed.MyLocationManager
import unnamed.PastSession
import unnamed.Session
import unnamed.ViewModelExtras
import unnamed.WeatherFormatter
import unnamed.WeatherIconRepository
import unnamed.WeatherTextUtils
import unnamed.WeatherViewModel

/**
 * Watermark with two labels: condition and wind in controller_first, temperature and feels-like in
 * controller_second. Both are filled from setView and again from update.
 */
class Originals4(
    settings: AppSettings,
    weatherIconRepository: WeatherIconRepository,
    session: Session,
    analyticsCenter: AnalyticsCenter,
    myLocationManager: MyLocationManager,
) : WeatherWarsWatermark(
    settings, weatherIconRepository, session,
    analyticsCenter, myLocationManager
) {

    /**
     * Created once, on first use, from the first label's context and then reused. Both setters
     * create it if it is still null.
     */
    var formatter: WeatherFormatter? = null

    fun setConditionText(controllerTextView: ControllerTextView, weather: WeatherData?) {
        if (formatter == null) {
            formatter = WeatherFormatter(
                controllerTextView.context,
                settings
            )
        }

        val buffer = StringBuilder()
        // A missing condition gives empty text and no separator, so the line then starts with the
        // wind value.
        val condition = weather?.current?.condition?.let { WeatherTextUtils.toDisplayText(it) } ?: ""
        buffer.append(condition)
        if (buffer.isNotEmpty()) {
            buffer.append(" ")
        }
        // The speed is converted to an Int before formatting. A missing weather object or speed
        // shows "-" in its place.
        val wind = weather?.current?.windSpeed?.toInt()?.let {
            formatter?.formatSpeed(it, true)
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
            formatter = WeatherFormatter(
                controllerTextView.context,
                settings
            )
        }

        // A temperature set by the user takes precedence over the measured one
        val currentTemp = (customData?.getSerializable("key_temperature") as Int?)
            ?: weather?.current?.temperature ?: 0

        // With no custom and no measured temperature, 0 is formatted and shown rather than a dash.
        val temperature = formatter?.formatTemperature(
            3, currentTemp, false
        )

        // The base temperature is the displayed value, including a user-set override.
        controllerTextView.setBaseTemperature(currentTemp)

        // Feels-like always comes from the measured data, even when a custom temperature replaces
        // the main value.
        val feelsLike = formatter?.formatTemperature(
            3,
            weather?.current?.feelsLike, false
        )

        val buffer = StringBuilder()
        temperature?.let {
            buffer.append(it)
        }
        feelsLike?.let {
            if (buffer.isNotEmpty()) {
                buffer.append(" ")
            }
            // Requires the settings object to also implement LanguageSettings; otherwise this cast
            // throws.
            val feelsLikePattern = if ((settings as LanguageSettings).isEnglish())
                R.string.english_feels_like
            else
                R.string.feels_like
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

        // The view must sit in a FragmentActivity; any other context fails this cast. The view
        // model is scoped to the activity's store.
        val viewModelStoreOwner = context as FragmentActivity
        val viewModelStore = viewModelStoreOwner.viewModelStore
        val factory = ComponentHelper.defaultFactory(viewModelStoreOwner)
        val extras = ViewModelExtras.create(viewModelStoreOwner, viewModelStore, factory)
        val viewModel = ViewModelProvider(viewModelStore, factory, extras)
            .get(WeatherViewModel::class)
        // Past sessions read the "past" weather entry, others "default". The value is read once
        // here, not observed.
        val weatherData = viewModel.weatherFor(
            if ((session as PastSession).isPast())
                "past"
            else "default"
        ).value

        view.findViewById<ControllerTextView>(R.id.controller_first)
            ?.let {
                setConditionText(it, weatherData)
            }

        view.findViewById<ControllerTextView>(R.id.controller_second)
            ?.let {
                setTemperatureText(
                    it, viewModel
                        .dataLiveData
                        .customData
                        .get(),
                    weatherData
                )
            }
    }

    override fun update(
        context: Context,
        customData: Bundle?,
        weatherData: WeatherData?,
    ) {
        // The base class update runs before the labels are rewritten.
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
