/*
 * Loads past daily forecast into the fixed "past" repository entry unless the cached days already
 * begin on the requested calendar day, in which case nothing is fetched. The disk cache performs
 * the request and is given a FetchDailyWeatherCoroutine bound to the repository plus a DataLambda;
 * exceptions are logged, not thrown.
 */
package app.viewmodel.data

import analytics.api.AnalyticsRegistry
import android.util.Log
import java.util.Calendar
import java.util.Date
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import app.weather.FetchDailyWeatherCoroutine

suspend fun pastForecastFetch(viewModel: DataViewModel,
    latitude: Double,
    longitude: Double,
    date: Date
) {
    try {
        val repository = viewModel.weatherRepository
        val weatherData = repository!!.observeWeather("past").value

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
            // A day without a local time counts as epoch zero, so a recent requested date does not
            // match it and the server is used.
            checkCalendar.setTimeInMillis(days.get(0).localTime ?: 0L)

            // Year and day of year come from the default time zone; for example 1 Mar 2022 and 1
            // Mar 2023 are both day 60 but differ in year, so the cache is not reused.
            if (selectedCalendar.get(Calendar.YEAR) == checkCalendar.get(Calendar.YEAR) &&
                selectedCalendar.get(Calendar.DAY_OF_YEAR) == checkCalendar.get(Calendar.DAY_OF_YEAR)
            ) {
                Log.d("DataViewModel", "Getting past forecast from cache")
                return
            }
        }

        Log.d("DataViewModel", "Getting past forecast from server")
        repository.diskCache!!
            .fetchPastForecast(
                "past",
                latitude,
                longitude,
                date,
                FetchDailyWeatherCoroutine(repository),
                DataLambda(viewModel, 3)
            )
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("DataViewModel", e.message, e)
        val appRegistry = viewModel.analyticsCenter as AnalyticsRegistry?
        appRegistry!!.getAnalytics("firebase")
    }
}
