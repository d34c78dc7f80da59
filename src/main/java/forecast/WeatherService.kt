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
 * fetchAirQuality fetches the current weather, fetchAlerts the daily forecast, fetchHourly and
 * fetchDaily the weather and the days of a past date; getProviderName gives the last raw answer.
 */
interface WeatherService {
    fun getProviderName(): String?

    suspend fun fetchAirQuality(city: String, lat: Double, lon: Double, units: String, coroutine: PagingLoadCoroutine, dataLambda: DataLambda)

    suspend fun fetchAlerts(city: String, lat: Double, lon: Double, units: String, coroutine: SaveDailyWeatherCoroutine, dataLambda: DataLambda)

    suspend fun fetchDaily(city: String, lat: Double, lon: Double, date: Date, coroutine: FetchDailyWeatherCoroutine, dataLambda: DataLambda)

    suspend fun fetchHourly(city: String, lat: Double, lon: Double, date: Date, coroutine: FetchWeatherByDateCoroutine, dataLambda: DataLambda)

    fun parseWeather(json: String?, location: GeoCoordinates): WeatherData?
}
