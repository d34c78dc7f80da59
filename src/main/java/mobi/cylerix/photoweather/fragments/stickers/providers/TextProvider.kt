/*
 * Turns a provider name and a sticker's attribute map into display text. getText asks
 * getTextProvider to build a Getter for that name and calls it once, so each call reads the
 * current geocoder and weather models. Weather-based getters share getWeatherData, which picks the
 * data source from the session, and the settings decide the wind speed unit. Names that match no
 * case yield "unknown".
 */
package mobi.cylerix.photoweather.fragments.stickers.providers

import android.content.Context

import java.util.Date

import mobi.cylerix.appdal.providers.DataProvider
import mobi.cylerix.commonandroid.util.BeaufortScale
import mobi.cylerix.commonjava.base.Getter
import mobi.cylerix.commonjava.math.UnitConverter
import mobi.cylerix.photoweather.application.WeatherShotApplication
import mobi.cylerix.photoweather.data.repository.Session
import mobi.cylerix.photoweather.data.repository.Settings
import mobi.cylerix.photoweather.data.repository.WorldWeatherOnlineWeatherCodeToWundergroundWeatherConditionRepositoryImpl
import mobi.cylerix.photoweather.domain.model.WindSpeedUnit
import mobi.cylerix.photoweather.storage.adapter.GeocoderResultAdapter
import mobi.cylerix.photoweather.storage.adapter.WeatherData
import mobi.cylerix.photoweather.storage.adapter.WorldWeatherOnlineResultAdapter
import mobi.cylerix.photoweather.storage.adapter.WundergroundResultAdapter

import org.apache.commons.lang3.ObjectUtils

class TextProvider(private val context: Context) {

    private val session: Session
    private val settings: Settings

    init {
        // applicationContext is used here, so any Context, such as an activity, can be passed in.
        session = (context.applicationContext as WeatherShotApplication).session
        settings = (context.applicationContext as WeatherShotApplication).settings
    }

    /**
     * Attribute keys are read per case: "set" for beaufort, "weather" for the icon and "pattern"
     * for date. Other cases ignore the attributes.
     */
    private fun getTextProvider(provider: String?, attributes: Map<String, String>): Getter<String> {
        return when (provider) {
            "weather" -> {
                WeatherProvider(context.applicationContext)
            }
            "temperature" -> {
                TemperatureProvider(context.applicationContext)
            }
            "beaufort" -> {
                object : Getter<String> {
                    override fun get(): String {
                        val weatherData = getWeatherData()
                        val fromWindSpeed = BeaufortScale.fromWindSpeed(weatherData.windSpeedValue)
                        // With set "dark" and a scale value of 4, the result is the asset path
                        // "beaufort_scale/dark/4.png".
                        return "beaufort_scale/" + attributes["set"] + "/" + fromWindSpeed + ".png"
                    }
                }
            }
            "city" -> {
                CityProvider(context.resources)
            }
            "country" -> {
                CountryProvider(context.resources)
            }
            "street" -> {
                object : Getter<String> {
                    override fun get(): String {
                        // When the geocoder result has no street, the literal text "street" is
                        // shown instead.
                        return GeocoderResultAdapter(
                            DataProvider.getInstance().geocoderProvider.model,
                            context.resources
                        ).street ?: "street"
                    }
                }
            }
            "weather_condition_icon" -> {
                object : Getter<String> {
                    override fun get(): String {
                        val weatherData = getWeatherData()
                        var condition = ""
                        // Wunderground already supplies a condition name. World Weather Online
                        // supplies a numeric code that is first mapped to a Wunderground
                        // condition.
                        if (weatherData is WundergroundResultAdapter) {
                            condition = weatherData.weatherIcon
                        } else if (weatherData is WorldWeatherOnlineResultAdapter) {
                            val weatherIcon = weatherData.weatherIcon
                            // A missing or non-numeric code becomes 0, which is still passed to
                            // the mapping repository.
                            val worldWeatherOnlineCode = if (weatherIcon != null) {
                                try {
                                    weatherIcon.toInt()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    0
                                }
                            } else {
                                0
                            }
                            condition = WorldWeatherOnlineWeatherCodeToWundergroundWeatherConditionRepositoryImpl(
                                context
                            )[worldWeatherOnlineCode]
                        }
                        val now = Date()
                        val sunrise = weatherData.sunriseDate
                        val sunset = weatherData.sunsetDate
                        // now is never null, so this check only skips the night adjustment when
                        // condition, sunrise or sunset is null.
                        if (ObjectUtils.allNotNull(condition, now, sunrise, sunset)) {
                            // With sunrise 06:00, sunset 20:00 and now 22:00, "clear" becomes
                            // "nt_clear"; at 12:00 it stays "clear".
                            condition =
                                transformConditionDependsOfSunriseAndSunset(condition, now, sunrise, sunset)
                        }
                        // attributes must contain "weather", because getValue throws
                        // NoSuchElementException when the key is absent. A null icon becomes an
                        // empty string.
                        return (context.applicationContext as WeatherShotApplication)
                            .wundergroundIconsRepository
                            .getWeatherIcon(attributes.getValue("weather"), condition) ?: ""
                    }
                }
            }
            "date" -> {
                // withDefault only affects getValue, so a missing "pattern" key yields "H:m
                // yyyy-M-d", with hour, minute, month and day unpadded.
                val pattern = attributes.withDefault { "H:m yyyy-M-d" }.getValue("pattern")
                // Date() is taken now, and getText calls the getter right away, so the text shows
                // the current time.
                DateProvider(Date(), pattern)
            }
            "wind_speed" -> {
                object : Getter<String> {
                    override fun get(): String {
                        val weatherData = getWeatherData()
                        val windSpeedValue = weatherData.windSpeedValue
                        // The raw value is treated as km/h. KPH keeps it unchanged; every other
                        // unit is converted and then truncated by toInt, so a converted 6.9 shows
                        // as 6.
                        var result = windSpeedValue.toString()
                        when (settings.windSpeedUnit) {
                            WindSpeedUnit.MPH -> {
                                result = UnitConverter.KILOMETERS_PER_HOUR_TO_MILES_PER_HOUR.convert(
                                    windSpeedValue.toDouble()
                                ).toInt().toString()
                            }
                            WindSpeedUnit.BEAUFORT -> {
                                result = UnitConverter.KILOMETERS_PER_HOUR_TO_BEAUFORT.convert(
                                    windSpeedValue.toDouble()
                                ).toInt().toString()
                            }
                            WindSpeedUnit.KPH -> {
                                result = windSpeedValue.toString()
                            }
                            WindSpeedUnit.KTS -> {
                                result = UnitConverter.KILOMETERS_PER_HOUR_TO_KNOT.convert(
                                    windSpeedValue.toDouble()
                                ).toInt().toString()
                            }
                            WindSpeedUnit.MPS -> {
                                result = UnitConverter.KILOMETERS_PER_HOUR_TO_METERS_PER_SECOND.convert(
                                    windSpeedValue.toDouble()
                                ).toInt().toString()
                            }
                        }
                        // The unit label is the string resource whose id the chosen WindSpeedUnit
                        // carries, appended directly after the number.
                        return result + context.resources.getString(settings.windSpeedUnit.id)
                    }
                }
            }
            else -> {
                object : Getter<String> {
                    override fun get(): String {
                        // Any provider name not matched above, including null, gives this
                        // placeholder text.
                        return "unknown"
                    }
                }
            }
        }
    }

    private fun getWeatherData(): WeatherData {
        // This is the same source choice TemperatureProvider makes, and a new adapter is built on
        // each call over the provider's current model.
        val weatherData: WeatherData = if (session.isDateFromUser) {
            WorldWeatherOnlineResultAdapter(
                DataProvider.getInstance().worldWeatherOnlineProvider.model,
                settings,
                session.date
            )
        } else {
            WundergroundResultAdapter(
                DataProvider.getInstance().wundergroundProvider.model,
                settings
            )
        }
        return weatherData
    }

    // Outside daylight hours the condition gets the night ("nt_") prefix.
    private fun transformConditionDependsOfSunriseAndSunset(
        condition: String,
        now: Date,
        sunrise: Date,
        sunset: Date
    ): String {
        var condition = condition
        // Both bounds are exclusive, so a time exactly at sunrise or sunset counts as night.
        condition = if (now.after(sunrise) && now.before(sunset)) {
            println()
            condition
        } else {
            // The prefix check keeps a condition that is already a night one from getting "nt_"
            // twice.
            if (!condition.startsWith("nt_")) {
                "nt_$condition"
            } else {
                condition
            }
        }
        return condition
    }

    fun getText(provider: String?, attributes: Map<String, String>): String {
        // A new Getter is built for each call and used only once.
        return getTextProvider(provider, attributes).get()
    }
}
