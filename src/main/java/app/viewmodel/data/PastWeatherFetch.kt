/*
 * Fetches past weather for a date into the caller-named repository entry, skipping the request
 * when that entry's first cached day falls on the same calendar day as the requested date. The
 * disk cache performs the request and receives a FetchWeatherByDateCoroutine built from the
 * repository and the same date, plus a DataLambda; exceptions are logged.
 */
package app.viewmodel.data

import analytics.api.AnalyticsRegistry
import android.util.Log
import java.util.Calendar
import java.util.Date
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import app.weather.FetchWeatherByDateCoroutine

suspend fun pastWeatherFetch(
    viewModel: DataViewModel,
    weatherRepo: String,
    latitude: Double,
    longitude: Double,
    date: Date
) {
    try {
        val repository = viewModel.weatherRepository
        // The value is read once as a snapshot; a null value means there is no cache to check, so
        // the server is asked.
        val weatherData = repository!!.observeWeather(weatherRepo).value

        var days: List<WeatherData.Daily.Day>? = null
        val daily = weatherData?.daily
        if (daily != null) {
            days = daily.days
        }

        // Cached daily data is reused when it starts on the requested day.
        if (days != null && !days.isEmpty()) {
            val selectedCalendar = Calendar.getInstance()
            selectedCalendar.setTimeInMillis(date.getTime())

            val checkCalendar = Calendar.getInstance()
            // Only the first day's local time is compared, with a missing time treated as epoch
            // zero.
            checkCalendar.setTimeInMillis(days.get(0).localTime ?: 0L)

            if (selectedCalendar.get(Calendar.YEAR) == checkCalendar.get(Calendar.YEAR) &&
                selectedCalendar.get(Calendar.DAY_OF_YEAR) == checkCalendar.get(Calendar.DAY_OF_YEAR)
            ) {
                Log.d("DataViewModel", "Getting past weather from cache")
                return
            }
        }

        Log.d("DataViewModel", "Getting past weather from server")
        repository.diskCache!!
            .fetchPastWeather(
                weatherRepo,
                latitude,
                longitude,
                date,
                FetchWeatherByDateCoroutine(
                    repository,
                    date
                ),
                DataLambda(viewModel, 4)
            )
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("DataViewModel", e.message, e)
        val appRegistry = viewModel.analyticsCenter as AnalyticsRegistry?
        appRegistry!!.getAnalytics("firebase")
    }
}
