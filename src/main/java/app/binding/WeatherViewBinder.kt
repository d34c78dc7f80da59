/*
 * Fills one view of a weather overlay layout with location, weather, date or icon content, picked
 * by the view's concrete type. The caller passes views to bind one at a time. Each call runs a
 * series of independent type checks: shape, street, the city family, country, the weather group,
 * then user text or date. Values come first from the DisplayState overrides, then from WeatherData
 * (current or daily), then from geocoded AddressComponent entries matched by their type string,
 * with "-" as the usual placeholder. Forecast-dependent views set the shared needsRefresh flag,
 * and every call ends by updating the LayoutController.
 */
package app.binding

import android.net.Uri
import android.view.View
import android.widget.ImageView
import app.core.ViewBinder
import app.date.DateFieldAdjuster
import mobi.cylerix.photoweather.data.ShapeViewSchemaFactory
import units.DegreeStyle
import geocoding.AddressComponent
import numbers.FloatRounder
import app.photo.filters.SessionStore
import app.photo.filters.SettingsStore
import app.shared.TemperatureFormatter
import util.StringFormatter
import app.weather.WeatherEmojiMapper
import icons.WeatherIconResolver
import androidx.core.view.allViews
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import mobi.cylerix.photoweather.R
import org.apache.commons.lang3.StringUtils.capitalize
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import mobi.cylerix.photoweather.presentation.ui.controller.LayoutController
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.ShapeView
import mobi.cylerix.photoweather.presentation.ui.customviews.components.emoji.CityAndEmojiCountryCode
import mobi.cylerix.photoweather.presentation.ui.customviews.components.emoji.EmojiWeather
import mobi.cylerix.photoweather.presentation.ui.customviews.components.emoji.SmileEmojiWeather
import mobi.cylerix.photoweather.presentation.ui.customviews.components.forecast.ForecastHighLowTemperature
import mobi.cylerix.photoweather.presentation.ui.customviews.components.forecast.ForecastTemperature
import mobi.cylerix.photoweather.presentation.ui.customviews.components.forecast.ForecastWeatherIcon
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.DateLabel
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.UserTextView
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.WindSpeedUnit
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.ApparentTemperature
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.City
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.CityAndCountry
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.CityAndCountryCode
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.Country
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.CountryCode
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.ForecastSummary
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.Humidity
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.Precip
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.Pressure
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.ShortWeatherCondition
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.Street
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.Sunrise
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.Sunset
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.Temperature
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.TodayMaxTemperature
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.TodayMinTemperature
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.UV
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.WeatherCondition
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.WeatherIcon
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.WindDir16PointArrow
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.WindDirection
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.WindGustSpeed
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.WindGustSpeedValue
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.WindSpeed
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.WindSpeedValue
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import mobi.cylerix.photowheater.data.weather.models.WeatherDataCurrent

/**
 * Holds everything one binding pass reads: display overrides, geocoding results, weather data, the
 * fallback date and presenter services. viewClassNames lists the class names present in the layout
 * and is used only to detect a Street view. needsRefresh is a shared Ref that bind only ever sets
 * to true.
 */
class WeatherViewBinder(
    val page: ViewContext,
    val locationInfo: DisplayState,
    val addressComponents: List<AddressComponent>,
    val presenter: WeatherPresenter,
    val viewClassNames: ArrayList<String>,
    val weatherData: WeatherData?,
    val needsRefresh: Ref.BooleanRef,
    val date: Date,
    val layout: LayoutController
) : ViewBinder {

    /**
     * Writes into the view according to its type. Missing data never throws here except through
     * the casts and the WeatherData.Icon.valueOf calls further down.
     */
    override fun bind(view: View) {
        // The schema is chosen by the theme's background name, with "default" used when it is
        // null. invalidateShape follows setSchema so the new schema gets drawn.
        if (view.id == R.id.shapeView && view is ShapeView) {
            view.setSchema(ShapeViewSchemaFactory.create(page.theme.backgroundName ?: "default"))
            view.invalidateShape()
        }

        if (view is Street) {
            // Takes the first "thoroughfare" component and replaces the literal "Unnamed Road"
            // with a localized string resource.
            val thoroughfare = addressComponents.firstOrNull { it.type == "thoroughfare" }?.name
                ?.let { if (it == "Unnamed Road") presenter.context.getString(R.string.unknow_road_name) else it }
            // The placeName override wins over the thoroughfare, and "-" is shown when both are
            // absent.
            view.setText(locationInfo.placeName ?: thoroughfare ?: "-")
        }

        // With no Street view in the layout, city labels show placeName first. With a Street view,
        // placeName already goes to the Street, so the later branch shows locality only. Example:
        // placeName "Old Pier" with locality "Porto" shows "Old Pier" without a Street, but
        // "Porto" with one.
        if (view is City && !viewClassNames.contains(Street::class.java.name)) {
            when (view) {
                is CityAndCountry -> {
                    val city = locationInfo.placeName
                        ?: addressComponents.firstOrNull { it.type == "locality" }?.name ?: "-"
                    val country = addressComponents.firstOrNull { it.type == "countryName" }?.name
                        ?: Locale.getDefault().displayCountry
                        ?: "-"
                    view.setText("$city, $country")
                    // The base value is the city alone, without the country part.
                    view.setBaseValue(city)
                }

                is CityAndCountryCode -> {
                    val city = locationInfo.placeName
                        ?: addressComponents.firstOrNull { it.type == "locality" }?.name ?: "-"
                    val isoCode =
                        addressComponents.firstOrNull { it.type == "countryCode" }?.name?.lowercase(Locale.ROOT)
                    val countryCode = isoCode?.let { view.getCountryCaseFormat().transform(it) } ?: "-"
                    view.setText("$city, $countryCode")
                    view.setBaseValue(city)
                }

                is CityAndEmojiCountryCode -> {
                    val city = locationInfo.placeName
                        ?: addressComponents.firstOrNull { it.type == "locality" }?.name ?: "-"
                    val countryCode = addressComponents.firstOrNull { it.type == "countryCode" }?.name
                    // The flag is appended with no separator, and a missing code is passed to
                    // countryFlag as null.
                    view.setText("$city${WeatherEmojiMapper.countryFlag(countryCode)}")
                    view.setBaseValue(city)
                }

                else -> {
                    val city = locationInfo.placeName
                        ?: addressComponents.firstOrNull { it.type == "locality" }?.name ?: "-"
                    view.setText(city)
                    view.setBaseValue(city)
                }
            }
        } else when (view) {
            is CityAndCountry -> {
                // This branch also runs for views that are not City at all, where no case matches.
                // Here placeName is ignored and locality is used directly.
                val city = addressComponents.firstOrNull { it.type == "locality" }?.name ?: "-"
                val country = addressComponents.firstOrNull { it.type == "countryName" }?.name
                    ?: Locale.getDefault().displayCountry
                    ?: "-"
                view.setText("$city, $country")
                view.setBaseValue(city)
            }

            is CityAndCountryCode -> {
                val city = addressComponents.firstOrNull { it.type == "locality" }?.name ?: "-"
                val countryCode = addressComponents.firstOrNull { it.type == "countryCode" }?.name
                // Unlike the branch above, the code is shown as received, with no lowercasing or
                // case formatting.
                view.setText("$city, ${countryCode ?: "-"}")
                view.setBaseValue(city)
            }

            is CityAndEmojiCountryCode -> {
                val city = addressComponents.firstOrNull { it.type == "locality" }?.name ?: "-"
                val countryCode = addressComponents.firstOrNull { it.type == "countryCode" }?.name
                view.setText("$city${WeatherEmojiMapper.countryFlag(countryCode)}")
                view.setBaseValue(city)
            }

            is City -> {
                val city = addressComponents.firstOrNull { it.type == "locality" }?.name ?: "-"
                view.setText(city)
                view.setBaseValue(city)
            }
        }

        // Country labels are independent of the city logic and read geocoding data only.
        when (view) {
            is Country -> {
                view.setText(
                    addressComponents.firstOrNull { it.type == "countryName" }?.name ?: "-"
                )
            }

            is CountryCode -> {
                view.setText(
                    addressComponents.firstOrNull { it.type == "countryCode" }?.name ?: "-"
                )
            }
        }

        if (view is Temperature) {
            // The order is override, then current temperature, then 0. A Temperature view
            // therefore shows a formatted 0 rather than "-" when there is no data, and
            // setBaseValue gets the same raw number.
            val temperature = locationInfo.temperature ?: weatherData?.current?.temperature ?: 0
            view.setText(presenter.dataHelper.formatTemperature(temperature, view.unit))
            view.setBaseValue(temperature)
        } else {
            // Handles every other weather view; only the first matching branch runs.
            when (view) {
                is ApparentTemperature -> {
                    val apparentTemperature = weatherData?.current?.apparentTemperature
                    view.setText(
                        if (apparentTemperature != null) {
                            presenter.dataHelper.formatTemperature(apparentTemperature, view.unit)
                        } else {
                            "-"
                        }
                    )
                }

                is ForecastSummary -> {
                    // Views that need the daily list or today's range set needsRefresh for the
                    // caller, and it is never reset here. Day index 0 is the first entry of the
                    // daily list.
                    needsRefresh.element = true
                    view.setText(
                        weatherData?.daily?.days?.getOrNull(0)?.summary ?: "-"
                    )
                }

                is Humidity -> {
                    val humidity = weatherData?.current?.humidity
                    view.setText(
                        if (humidity != null) TemperatureFormatter.formatHumidity(humidity) else "-%"
                    )
                }

                is Precip -> {
                    val precip = weatherData?.current?.precip
                    view.setText(
                        if (precip != null) presenter.dataHelper.formatPrecipitation(precip) else "-"
                    )
                }

                is Pressure -> {
                    val pressure = weatherData?.current?.pressure
                    view.setText(
                        if (pressure != null) presenter.dataHelper.formatPressure(pressure) else "-"
                    )
                }

                is Sunrise -> {
                    val sunrise = weatherData?.current?.sunriseTime
                    view.setText(
                        if (sunrise != null) {
                            TemperatureFormatter.formatTime(sunrise)
                        } else {
                            "-"
                        }
                    )
                }

                is Sunset -> {
                    val sunset = weatherData?.current?.sunsetTime
                    view.setText(
                        if (sunset != null) {
                            TemperatureFormatter.formatTime(sunset)
                        } else {
                            "-"
                        }
                    )
                }

                is TodayMaxTemperature -> {
                    needsRefresh.element = true
                    // Today's maximum is read from the current block, not the daily list, yet it
                    // still raises the refresh flag.
                    val temperatureHigh = weatherData?.current?.temperatureHigh
                    view.setText(
                        if (temperatureHigh != null) {
                            presenter.dataHelper.formatTemperature(temperatureHigh, view.unit)
                        } else {
                            "-"
                        }
                    )
                }

                is TodayMinTemperature -> {
                    needsRefresh.element = true
                    val temperatureLow = weatherData?.current?.temperatureLow
                    view.setText(
                        if (temperatureLow != null) {
                            presenter.dataHelper.formatTemperature(temperatureLow, view.unit)
                        } else {
                            "-"
                        }
                    )
                }

                is UV -> {
                    val uvIndex = weatherData?.current?.uvIndex
                    view.setText(
                        if (uvIndex != null) TemperatureFormatter.formatUvIndex(uvIndex) else "-"
                    )
                }

                is WeatherCondition -> {
                    // When there is no summary the text is empty, not "-". capitalize upper-cases
                    // only the first character.
                    view.setText(weatherData?.current?.summary?.let { capitalize(it) } ?: "")
                }

                is WindDir16PointArrow -> {
                    val windDirection = weatherData?.current?.windDirection
                    if (windDirection != null) {
                        // The direction is quantized to 45° steps (eight positions), and 180 is
                        // added so the arrow points opposite the reported bearing. Example: 90 →
                        // 90/45 = 2 → 2×45 = 90 → +180 = 270 → %360 = 270. The rotation is left
                        // unchanged when there is no data.
                        view.setRotation((((FloatRounder.roundToInt(windDirection / 45.0f) * 45) + 180) % 360).toFloat())
                    }
                }

                is WindDirection -> {
                    val windDirection = weatherData?.current?.windDirection
                    if (windDirection != null) {
                        // Sixteen compass points plus a repeated "N" as the seventeenth entry.
                        val directions = arrayOf(
                            "N",
                            "NNE",
                            "NE",
                            "ENE",
                            "E",
                            "ESE",
                            "SE",
                            "SSE",
                            "S",
                            "SSW",
                            "SW",
                            "WSW",
                            "W",
                            "WNW",
                            "NW",
                            "NNW",
                            "N"
                        )
                        view.setText(
                            directions[Math.floor((((windDirection % 360) + 11.25) % 360) / 22.5).toInt()]
                        )
                    } else {
                        view.setText("-")
                    }
                }

                is WindGustSpeed -> {
                    val windGust = weatherData?.current?.windGust
                    // The boolean passed to formatWindSpeed is the only difference between
                    // WindGustSpeed and WindGustSpeedValue, and likewise between WindSpeed and
                    // WindSpeedValue.
                    view.setText(
                        if (windGust != null) presenter.dataHelper.formatWindSpeed(windGust, true) else "-"
                    )
                }

                is WindGustSpeedValue -> {
                    val windGust = weatherData?.current?.windGust
                    view.setText(
                        if (windGust != null) presenter.dataHelper.formatWindSpeed(windGust, false) else "-"
                    )
                }

                is WindSpeed -> {
                    val windSpeed = weatherData?.current?.windSpeed
                    view.setText(
                        if (windSpeed != null) presenter.dataHelper.formatWindSpeed(windSpeed, true) else "-"
                    )
                }

                is WindSpeedValue -> {
                    val windSpeed = weatherData?.current?.windSpeed
                    view.setText(
                        if (windSpeed != null) presenter.dataHelper.formatWindSpeed(windSpeed, false) else "-"
                    )
                }

                is WindSpeedUnit -> {
                    // The stored unit setting is turned into an index into windSpeedUnits, whose
                    // entry is a string resource. The cast throws if settings is not a
                    // SettingsStore.
                    view.setText(
                        presenter.context.getString(
                            (presenter.settings as SettingsStore).getWindSpeedUnit().let { TemperatureFormatter.windSpeedUnits[StringFormatter.toIndex(it)] }
                        )
                    )
                }

                is ForecastHighLowTemperature -> {
                    needsRefresh.element = true
                    // view.mode picks the day in the daily list. An index out of range gives null,
                    // and the view then shows "-/-".
                    val selectedForecast =
                        weatherData?.daily?.days?.getOrNull(view.mode)
                    val high = selectedForecast?.temperatureHigh
                    val low = selectedForecast?.temperatureLow
                    view.setText(
                        if (high != null && low != null) {
                            // Uses a fixed LONG style regardless of the view's own unit, and needs
                            // both bounds present.
                            val degreeStyle = DegreeStyle.LONG
                            presenter.dataHelper.formatTemperature(high, degreeStyle) + "/" + presenter.dataHelper.formatTemperature(
                                low,
                                degreeStyle
                            )
                        } else {
                            "-/-"
                        }
                    )
                }

                is ForecastTemperature -> {
                    needsRefresh.element = true
                    val selectedForecast = weatherData?.daily?.days?.getOrNull(view.mode)
                    val high = selectedForecast?.temperatureHigh
                    val low = selectedForecast?.temperatureLow
                    // The midpoint of the day's range, e.g. high 20 and low 10 give 15. If either
                    // bound is missing the view shows "-".
                    val average = if (high != null && low != null) (high + low) / 2 else null

                    view.setText(
                        if (average != null) presenter.dataHelper.formatTemperature(average, view.scale) else "-"
                    )
                }

                is ShortWeatherCondition -> {
                    // valueOf throws if the icon string is not the exact name of a
                    // WeatherData.Icon constant. With no current data, icon is null and the
                    // constant list falls through to "-".
                    val icon = weatherData?.current?.let { WeatherData.Icon.valueOf(it.icon) }
                    // Several constants share a label: CLEAR, SUNNY and PARTLY_CLOUDY all become
                    // "sunny", and RAIN and SHOWER become "rainy". Any other constant becomes "-".
                    view.setText(
                        when (icon) {
                            WeatherData.Icon.CLOUDY -> "cloudy"
                            WeatherData.Icon.CLEAR -> "sunny"
                            WeatherData.Icon.SUNNY, WeatherData.Icon.PARTLY_CLOUDY -> "sunny"
                            WeatherData.Icon.SNOW -> "snowy"
                            WeatherData.Icon.SLEET -> "sleet"
                            WeatherData.Icon.WIND -> "windy"
                            WeatherData.Icon.FOG -> "foggy"
                            WeatherData.Icon.RAIN -> "rainy"
                            WeatherData.Icon.SHOWER -> "rainy"
                            else -> null
                        } ?: "-"
                    )
                }

                is WeatherIcon -> {
                    // presenter.session must be a SessionStore, or this cast throws.
                    val sessionDate = (presenter.session as SessionStore).getSessionDate()
                    // It counts as night when the session date is not between sunrise and sunset.
                    // Missing times become Date(0).
                    val nightTime = !WeatherPresenter.isBetween(
                        sessionDate,
                        Date(weatherData?.current?.sunriseTime ?: 0L),
                        Date(weatherData?.current?.sunsetTime ?: 0L)
                    )
                    // The weatherIcon override skips the resolver. Otherwise the path comes from
                    // the view's icon set, the current icon and the night flag, and valueOf can
                    // throw as noted above.
                    val animatedWeatherIconName = locationInfo.weatherIcon
                        ?: (presenter.weatherIconRepository as WeatherIconResolver)
                            .getIconPath(
                                view.weatherIconSet,
                                weatherData?.current?.let { WeatherData.Icon.valueOf(it.icon) },
                                nightTime
                            )
                    Glide.with(view)
                        .load(Uri.parse("file:///android_asset/$animatedWeatherIconName"))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(view as ImageView)
                    // Records the chosen icon name on the view.
                    view.setWuKey(animatedWeatherIconName)
                }

                is EmojiWeather -> {
                    val sessionDate = (presenter.session as SessionStore).getSessionDate()
                    val nightTime = !WeatherPresenter.isBetween(
                        sessionDate,
                        Date(weatherData?.current?.sunriseTime ?: 0L),
                        Date(weatherData?.current?.sunsetTime ?: 0L)
                    )
                    val dataIcon = weatherData?.current?.let { WeatherData.Icon.valueOf(it.icon) }
                    // The emoji is looked up by a key built from the current icon and the night
                    // flag, and a fixed code point is used when no entry exists.
                    // locationInfo.emoji, when set, replaces the looked-up text.
                    val text = (presenter.weatherIconRepository as WeatherIconResolver)
                        .emojiSets.weatherEmojis
                        .get(WeatherEmojiMapper.conditionKey(dataIcon, nightTime))
                        ?: WeatherEmojiMapper.fromCodePoint(128533)
                    view.setText(locationInfo.emoji ?: text)
                }

                is SmileEmojiWeather -> {
                    val sessionDate = (presenter.session as SessionStore).getSessionDate()
                    val nightTime = !WeatherPresenter.isBetween(
                        sessionDate,
                        Date(weatherData?.current?.sunriseTime ?: 0L),
                        Date(weatherData?.current?.sunsetTime ?: 0L)
                    )
                    val dataIcon = weatherData?.current?.let { WeatherData.Icon.valueOf(it.icon) }
                    // Works like EmojiWeather but uses smileEmojis, and there is no override from
                    // locationInfo.
                    val text = (presenter.weatherIconRepository as WeatherIconResolver)
                        .emojiSets.smileEmojis
                        .get(WeatherEmojiMapper.conditionKey(dataIcon, nightTime))
                        ?: WeatherEmojiMapper.fromCodePoint(128533)
                    view.setText(text)
                }

                is ForecastWeatherIcon -> {
                    needsRefresh.element = true
                    val sessionDate = (presenter.session as SessionStore).getSessionDate()
                    val nightTime = !WeatherPresenter.isBetween(
                        sessionDate,
                        Date(weatherData?.current?.sunriseTime ?: 0L),
                        Date(weatherData?.current?.sunsetTime ?: 0L)
                    )
                    // view.iconType picks the forecast day, and a missing day falls back to
                    // UNKNOWN. The night flag above still comes from the current sunrise and
                    // sunset, not that day's.
                    val dataIcon = weatherData?.daily
                        ?.days
                        ?.getOrNull(view.iconType)?.icon
                        ?: WeatherData.Icon.UNKNOWN
                    val weatherIconName = (presenter.weatherIconRepository as WeatherIconResolver)
                        .getIconPath(view.iconName, dataIcon, nightTime)
                    Glide.with(view)
                        .load(Uri.parse("file:///android_asset/$weatherIconName"))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(view as ImageView)
                }
            }
        }

        // A null userText leaves whatever text the view already holds.
        if (view is UserTextView) {
            locationInfo.userText?.let { view.setText(it) }
        } else if (view is DateLabel) {
            val watermarkEnabled = (view.getSettings() as SettingsStore).isWatermarkEnabled
            // A null pattern becomes an empty format string.
            val formatText = view.localizeFormat(view.getFormatPattern() ?: "")
            val formatter = SimpleDateFormat(
                formatText,
                if (watermarkEnabled) Locale.ENGLISH else Locale.getDefault()
            )
            val sessionStore = view.getSession() as SessionStore
            // A date the user chose for the session takes priority over the date given to the
            // constructor.
            val displayDate =
                if (sessionStore.isSessionDateFromUser()) sessionStore.getSessionDate() else date
            view.setText(
                capitalize(
                    formatter.format(DateFieldAdjuster.adjust(view.getDateField(), displayDate))
                )
            )
        }

        // Runs at the end of every bind call for every view type, so the layout is updated once
        // per bound view.
        layout.update(
            presenter.context,
            locationInfo.toLayoutData(),
            weatherData
        )
    }
}
