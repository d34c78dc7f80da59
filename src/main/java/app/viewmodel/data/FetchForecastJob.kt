/*
 * Asks the remote source for a fresh forecast only when the cached default weather has no daily
 * entries or its first day is not today; otherwise it relies on the cache. The fetch receives a
 * SaveDailyWeatherCoroutine to store the result and DataLambda mode 1 to log the response code,
 * and any exception is caught and logged.
 */
package app.viewmodel.data

import android.util.Log
import analytics.api.AnalyticsRegistry
import app.weather.SaveDailyWeatherCoroutine
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import java.util.Calendar

class FetchForecastJob(private val latitude: Double, private val longitude: Double, private val language: String, private val model: DataViewModel) {

    suspend fun run() {
        val viewModel = model
        try {
            val dailyData = viewModel.weatherRepository.observeWeather("default").value?.daily?.days
            // Year and day of year are compared in the device time zone, so a cached 31 December
            // seen on 1 January triggers a refetch; a null localTime counts as time 0, which is a
            // past day.
            if (dailyData.isNullOrEmpty() || Calendar.getInstance().let { calendar ->
                        Calendar.getInstance().apply { timeInMillis = dailyData[0].localTime ?: 0L }.let { previous ->
                            (calendar.get(Calendar.YEAR) != previous.get(Calendar.YEAR)) || (calendar.get(Calendar.DAY_OF_YEAR) != previous.get(Calendar.DAY_OF_YEAR))
                        }
                    }) {
                Log.d("DataViewModel", "Getting current forecast from server")
                viewModel.weatherRepository.remoteSource.fetchForecast("default", latitude, longitude, language, SaveDailyWeatherCoroutine(viewModel.weatherRepository), DataLambda(viewModel, 1))
            } else Log.d("DataViewModel", "Getting current forecast from cache")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("DataViewModel", e.message, e)
            (viewModel.analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")
        }
    }
}
