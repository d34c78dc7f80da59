/*
 * Chooses between a remote fetch of current weather and a refresh of the repository's cached
 * entry, judging that entry by its age and by its distance from the caller's location; any failure
 * is logged instead of thrown.
 */
package app.viewmodel.data

import android.location.Location
import android.util.Log
import analytics.api.AnalyticsRegistry
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import app.weather.PagingLoadCoroutine

suspend fun currentWeatherFetch(
    viewModel: DataViewModel,
    weatherRepo: String,
    location: Location?,
    latitude: Double,
    longitude: Double,
    units: String
) {
    try {
        val repository = viewModel.weatherRepository
        // A null repository throws here; that and any later failure end in the catch block below.
        val weatherData = repository!!.observeWeather(weatherRepo).value

        val checkLoc = Location(null as String?)
        checkLoc.setLatitude(latitude)
        checkLoc.setLongitude(longitude)

        val currentTimeMills = System.currentTimeMillis()

        // Without cached current data this stays 0, so the age equals the epoch time, far over
        // three hours (10,800,000 ms), and the server is used.
        var checkTimeMills: Long = 0
        val current = weatherData?.current
        if (current != null) {
            checkTimeMills = current.localTime ?: 0L
        }

        val age = currentTimeMills - checkTimeMills
        // With a null location the distance stays exactly 1000, which is not over the limit, so
        // age alone decides.
        var distance = 1000.0f
        if (location != null) {
            distance = location.distanceTo(checkLoc)
        }

        // Cached weather is reused for up to three hours and within 1 km of the given location.
        if (age > 3 * 60 * 60 * 1000 || distance > 1000.0f) {
            Log.d("DataViewModel", "Getting current weather from server")
            repository.remoteSource!!
                .fetchCurrentWeather(
                    weatherRepo,
                    latitude,
                    longitude,
                    units,
                    PagingLoadCoroutine(0, repository),
                    DataLambda(viewModel, 2)
                )
        } else {
            Log.d("DataViewModel", "Getting current weather from cache")
            repository.refreshWeather(weatherRepo, latitude, longitude)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("DataViewModel", e.message, e)
        val appRegistry = viewModel.analyticsCenter as AnalyticsRegistry?
        appRegistry!!.getAnalytics("firebase")
    }
}
