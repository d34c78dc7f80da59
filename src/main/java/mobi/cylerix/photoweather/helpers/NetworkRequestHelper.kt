/*
 * Starts network lookups for a location without returning anything: requestLocalWeather queries
 * the Wunderground DAO and requestPastWeather queries the WorldWeatherOnline DAO, and each then
 * asks the geocoder DAO to reverse-geocode the same point. The DAOs come from getInstance calls.
 * The completion listeners set here only log the success flag, so results must be read from those
 * DAOs elsewhere.
 */
package mobi.cylerix.photoweather.helpers

import android.content.Context
import android.util.Log

import java.util.Date
import java.util.Locale

import mobi.cylerix.appdal.cloud.dao.GeocoderDao
import mobi.cylerix.appdal.cloud.dao.WorldWeatherOnlineDao
import mobi.cylerix.appdal.cloud.dao.WundergroundDao
import mobi.cylerix.appdal.common.model.LatLng
import mobi.cylerix.commonjava.base.StringJoiner
import mobi.cylerix.photoweather.R

object NetworkRequestHelper {

    private val TAG = "NetworkRequest"

    fun requestLocalWeather(context: Context, location: LatLng) {

        val locale = Locale.getDefault()

        // The two-letter code of the device's default locale, e.g. "de", is passed with "EN" as
        // the fallback value.
        val language = locale.language

        val wunderground = WundergroundDao.getInstance()

        wunderground.setOnCompleteListener(object : WundergroundDao.OnCompleteListener {

            override fun onComplete(successful: Boolean) {

                Log.d(TAG, "onComplete() called with: successful = [$successful]")
            }
        })

        // The joined feature argument is "hourly/forecast10day/conditions/hourly/astronomy".
        wunderground.request(context.getString(R.string.wunderground),
                location,
                WundergroundLanguage.getLanguageOrDefault(language, "EN"),
                StringJoiner.join("/", arrayOf("hourly", "forecast10day", "conditions", "hourly", "astronomy")))

        // The application context is passed so the returned geocoder instance is not bound to the
        // caller's Activity.
        val geocoder = GeocoderDao.getInstance(context.applicationContext)

        geocoder.reverseGeocode(location)
    }

    fun requestPastWeather(context: Context, location: LatLng, date: Date) {

        val worldWeatherOnline = WorldWeatherOnlineDao.getInstance()

        worldWeatherOnline.setOnCompleteListener(object : WorldWeatherOnlineDao.OnCompleteListener {

            override fun onComplete(successful: Boolean) {

                Log.d(TAG, "onComplete() called with: successful = [$successful]")
            }
        })

        // The same date is passed for both date arguments.
        worldWeatherOnline.request(context.getString(R.string.world_weather_online_premium), location, date, date)

        val geocoder = GeocoderDao.getInstance(context.applicationContext)

        geocoder.reverseGeocode(location)
    }
}
