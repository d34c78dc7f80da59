/*
 * Acts as a one-argument callback whose handling of the input is fixed by mode at construction;
 * FetchForecastJob, for example, passes mode 1 as the response-code callback of fetchForecast.
 * Mode 0 expects a list and returns a new list. Every other mode expects an Int, puts it into a
 * Bundle under response_code, picks an event name from the runtime type of a weatherRepository
 * source, sends both to the analytics looked up as firebase, and returns Unit. An input of the
 * wrong type throws ClassCastException at the cast.
 */
package app.viewmodel.data

import android.location.Location
import android.os.Bundle
import analytics.api.AnalyticsRegistry
import forecast.AerisWeatherDataSource
import forecast.DarkSkyDataSource
import forecast.ForecastClient
import forecast.WorldWeatherOnlineDataSource
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.places.models.PlaceData
import numbers.FloatRounder
import geocoding.AddressComponent

/**
 * Callback whose input and effect depend on mode. Mode 0 turns a List<PlaceData> into
 * AddressComponents. Modes 1 and 2 log a response code named after remoteSource's type. Mode 3 and
 * any other value use diskCache (the past-weather source) instead.
 */
class DataLambda(private val model: DataViewModel, private val mode: Int) : (Any?) -> Any? {

    /**
     * Only mode 0 returns its own value; all other branches fall through to Unit.
     */
    override fun invoke(input: Any?): Any {
        when (mode) {
            0 -> {
                // Unchecked cast: a non-list input fails here, while a list holding other element
                // types fails only when map reads an element.
                val list = input as List<PlaceData>
                val addressComponents = list
                    .map {
                        // One AddressComponent is made per place, in the same order; distance
                        // stays unset when no last location is known.
                        AddressComponent(it.name, it.type).apply {
                            latitude = it.latitude
                            longitude = it.longitude
                            // calculate the distance between last known location and the place
                            model.myLocationManager.lastLocation?.let { lastLocation ->
                                val placeLocation = Location("mock")
                                placeLocation.setLatitude(it.latitude)
                                placeLocation.setLongitude(it.longitude)
                                distance = FloatRounder.round(lastLocation.distanceTo(placeLocation))
                            }
                        }

                    }

                return addressComponents
            }
            1 -> {
                // A null or non-Int input throws here, before anything is logged.
                val responseCode = input as Int
                val bundle = Bundle()
                bundle.putInt("response_code", responseCode)
                // The checks run top to bottom and the first match wins; for example, a
                // DarkSkyDataSource yields dark_sky_network_request, while any type outside the
                // four yields null and nothing is sent.
                val name: String?
                if (model.weatherRepository.remoteSource is ForecastClient) name = "foreca_network_request" else if (
                        model.weatherRepository.remoteSource
                        is AerisWeatherDataSource
                ) name = "aeris_network_request" else if (
                        model.weatherRepository.remoteSource
                        is DarkSkyDataSource
                ) name = "dark_sky_network_request" else if (
                        model.weatherRepository.remoteSource
                        is WorldWeatherOnlineDataSource
                ) name = "world_weather_online_network_request" else name = null
                // The cast fails if analyticsCenter is not an AnalyticsRegistry; a null result
                // from getAnalytics skips sending.
                name?.let { (model.analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")?.accept(bundle, name) }
            }
            2 -> {
                val responseCode = input as Int
                val bundle = Bundle()
                bundle.putInt("response_code", responseCode)
                // Uses the same mapping as mode 1, written as a when, so modes 1 and 2 log
                // identically.
                val name: String?
                name = when (model.weatherRepository.remoteSource) {
                    is ForecastClient -> "foreca_network_request"
                    is AerisWeatherDataSource -> "aeris_network_request"
                    is DarkSkyDataSource -> "dark_sky_network_request"
                    is WorldWeatherOnlineDataSource -> "world_weather_online_network_request"
                    else -> null
                }
                name?.let { (model.analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")?.accept(bundle, name) }
            }
            3 -> {
                val responseCode = input as Int
                val bundle = Bundle()
                bundle.putInt("response_code", responseCode)
                // Here the type of diskCache, not remoteSource, chooses the name.
                val name: String?
                name = when (model.weatherRepository.diskCache) {
                    is ForecastClient -> "foreca_network_request"
                    is AerisWeatherDataSource -> "aeris_network_request"
                    is DarkSkyDataSource -> "dark_sky_network_request"
                    is WorldWeatherOnlineDataSource -> "world_weather_online_network_request"
                    else -> null
                }
                name?.let { (model.analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")?.accept(bundle, name) }
            }
            else -> {
                // Identical to mode 3, so any mode other than 0, 1 or 2, negatives included,
                // behaves as mode 3.
                val responseCode = input as Int
                val bundle = Bundle()
                bundle.putInt("response_code", responseCode)
                val name: String?
                name = when (model.weatherRepository.diskCache) {
                    is ForecastClient -> "foreca_network_request"
                    is AerisWeatherDataSource -> "aeris_network_request"
                    is DarkSkyDataSource -> "dark_sky_network_request"
                    is WorldWeatherOnlineDataSource -> "world_weather_online_network_request"
                    else -> null
                }
                name?.let { (model.analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")?.accept(bundle, name) }
            }
        }
        return Unit
    }
}
