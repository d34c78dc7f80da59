/*
 * Gives the current temperature as long-style text for a sticker. The constructor reads the
 * session and settings from the application object. Each get call then picks a weather adapter
 * from the session and asks it for the temperature, so the result follows whatever model the data
 * providers hold at that moment.
 */
package mobi.cylerix.photoweather.fragments.stickers.providers

import android.content.Context

import mobi.cylerix.appdal.providers.DataProvider
import mobi.cylerix.commonjava.base.Getter
import mobi.cylerix.photoweather.application.WeatherShotApplication
import mobi.cylerix.photoweather.data.repository.Session
import mobi.cylerix.photoweather.data.repository.Settings
import units.DegreeStyle
import mobi.cylerix.photoweather.storage.adapter.WeatherData
import mobi.cylerix.photoweather.storage.adapter.WorldWeatherOnlineResultAdapter
import mobi.cylerix.photoweather.storage.adapter.WundergroundResultAdapter

class TemperatureProvider(context: Context) : Getter<String> {

    private val session: Session
    private val settings: Settings

    init {
        // The context must itself be the WeatherShotApplication instance rather than an activity,
        // or this cast throws ClassCastException.
        session = (context as WeatherShotApplication).session
        settings = (context as WeatherShotApplication).settings
    }

    override fun get(): String {
        // A date chosen by the user uses the World Weather Online model for session.date;
        // otherwise the Wunderground model supplies current conditions.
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
        return weatherData.getCurrentTemperature(DegreeStyle.LONG)
    }
}
