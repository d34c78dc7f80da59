package forecast

import app.viewmodel.data.DataLambda
import app.weather.FetchDailyWeatherCoroutine
import app.weather.FetchWeatherByDateCoroutine
import app.weather.PagingLoadCoroutine
import app.weather.SaveDailyWeatherCoroutine
import location.GeoCoordinates
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import java.util.Date

/**
 * A weather provider, as its Kotlin implementations declare it (WeatherService.java is the
 * compiled form of this interface, with each suspend function's continuation written out).
 * fetchPastWeather and fetchPastForecast give the weather and the days of a past date;
 * getRawResponse gives the last raw answer.
 */
interface WeatherService {
    fun getRawResponse(): String?

    suspend fun fetchCurrentWeather(city: String, lat: Double, lon: Double, units: String, coroutine: PagingLoadCoroutine, dataLambda: DataLambda)

    suspend fun fetchForecast(city: String, lat: Double, lon: Double, units: String, coroutine: SaveDailyWeatherCoroutine, dataLambda: DataLambda)

    suspend fun fetchPastForecast(city: String, lat: Double, lon: Double, date: Date, coroutine: FetchDailyWeatherCoroutine, dataLambda: DataLambda)

    suspend fun fetchPastWeather(city: String, lat: Double, lon: Double, date: Date, coroutine: FetchWeatherByDateCoroutine, dataLambda: DataLambda)

    fun parseWeather(json: String?, location: GeoCoordinates): WeatherData?
}
