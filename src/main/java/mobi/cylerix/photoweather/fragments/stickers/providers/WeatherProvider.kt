/*
 * Supplies the current-weather text by wrapping one of two cached weather results in an adapter
 * and reading its currentWeather. When the session marks the date as chosen by the user, the
 * WorldWeatherOnline model is adapted together with that session date; otherwise the Wunderground
 * model is adapted without a date. Both adapters expose the common WeatherData type, so the caller
 * gets a plain String either way.
 */
package mobi.cylerix.photoweather.fragments.stickers.providers

import android.content.Context

import java.util.Date

import mobi.cylerix.appdal.model.world_weather_online.WorldWeatherOnlineResult
import mobi.cylerix.appdal.model.wunderground.WundergroundResult
import mobi.cylerix.appdal.providers.DataProvider
import mobi.cylerix.appdal.providers.WorldWeatherOnlineProvider
import mobi.cylerix.appdal.providers.WundergroundProvider
import mobi.cylerix.commonjava.base.Getter
import mobi.cylerix.photoweather.application.WeatherShotApplication
import mobi.cylerix.photoweather.data.repository.Session
import mobi.cylerix.photoweather.data.repository.Settings
import mobi.cylerix.photoweather.storage.adapter.WeatherData
import mobi.cylerix.photoweather.storage.adapter.WorldWeatherOnlineResultAdapter
import mobi.cylerix.photoweather.storage.adapter.WundergroundResultAdapter

class WeatherProvider(context: Context) : Getter<String> {

    /**
     * The cast requires the given context to be the WeatherShotApplication; any other Context
     * throws ClassCastException when the provider is constructed.
     */
    private val session: Session = (context as WeatherShotApplication).session
    private val settings: Settings = context.settings

    /**
     * Each call builds a new adapter from whatever model the DataProvider singleton holds at that
     * moment, so no result is cached here.
     */
    override fun get(): String {
        val data: WeatherData = if (session.isDateFromUser) {
            WorldWeatherOnlineResultAdapter(DataProvider.getInstance().worldWeatherOnlineProvider.model, settings, session.date)
        } else {
            WundergroundResultAdapter(DataProvider.getInstance().wundergroundProvider.model, settings)
        }
        return data.currentWeather
    }
}
