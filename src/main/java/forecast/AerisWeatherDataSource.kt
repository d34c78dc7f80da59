package forecast

import android.content.Context
import android.util.Log
import app.weather.api.WeatherApi
import app.shared.AppleSignInRequestBuilder
import app.viewmodel.data.DataLambda
import app.places.LazyStorageFactory
import app.places.ServiceLocatorThunk
import helpers.ViewModelFactoryHelper
import kotlinx.coroutines.suspendCancellableCoroutine
import location.GeoCoordinates
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import weather.parse.WeatherParser
import retrofit2.Call
import retrofit2.Response
import app.weather.FetchDailyWeatherCoroutine
import app.weather.FetchWeatherByDateCoroutine
import app.weather.ObjectFactory
import app.weather.PagingLoadCoroutine
import app.weather.SaveDailyWeatherCoroutine
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date

class AerisWeatherDataSource constructor(context: Context) : WeatherService {
    companion object

    val client = lazy(LazyStorageFactory(context, 2))
    var overrideLocationId: String? = null
    val api: Lazy<WeatherApi> = lazy(ServiceLocatorThunk(this, 1))
    var resolvedLocationId: String? = null
    val parser: Lazy<WeatherParser> = lazy(ObjectFactory(1))

    override suspend fun fetchHourly(itemId: String, latitude: Double, longitude: Double, date: Date, callback: FetchWeatherByDateCoroutine, errorCallback: DataLambda) {
        try {
            val coordinates = "${BigDecimal(latitude).setScale(2, RoundingMode.HALF_EVEN)},${BigDecimal(longitude).setScale(2, RoundingMode.HALF_EVEN)}"
            val result = awaitResult(weatherApi.getConditions(coordinates, date.time / 1000, ViewModelFactoryHelper.nonNull(""), ViewModelFactoryHelper.nonNull("")), errorCallback)
            callback.invoke(itemId, parser.value.parseCurrent(result.body()))
        } catch (exception: Exception) {
            exception.printStackTrace()
            Log.e("AerisWeatherDataSource", "", exception)
        }
    }

    override suspend fun fetchDaily(itemId: String, latitude: Double, longitude: Double, date: Date, callback: FetchDailyWeatherCoroutine, errorCallback: DataLambda) {
        val coordinates = "${BigDecimal(latitude).setScale(2, RoundingMode.HALF_EVEN)},${BigDecimal(longitude).setScale(2, RoundingMode.HALF_EVEN)}"
        val startTimestamp = date.time / 1000
        try {
            val result = awaitResult(weatherApi.getObservationsSummary(coordinates, startTimestamp, startTimestamp + 604800, 7, ViewModelFactoryHelper.nonNull(""), ViewModelFactoryHelper.nonNull("")), errorCallback)
            callback.invoke(itemId, parser.value.parseDailyForecast(result.body()))
        } catch (exception: Exception) {
            exception.printStackTrace()
            Log.e("AerisWeatherDataSource", "", exception)
        }
    }

    override fun parseWeather(itemId: String?, geoPosition: GeoCoordinates?): WeatherData? =
        (overrideLocationId ?: itemId)?.let { parser.value.parseWeather(it, resolvedLocationId, geoPosition) }

    override fun getProviderName(): String? = overrideLocationId

    override suspend fun fetchAirQuality(itemId: String, latitude: Double, longitude: Double, location: String, callback: PagingLoadCoroutine, errorCallback: DataLambda) {
        val coordinates = "${BigDecimal(latitude).setScale(2, RoundingMode.HALF_EVEN)},${BigDecimal(longitude).setScale(2, RoundingMode.HALF_EVEN)}"

        val forecastResult = awaitResult(weatherApi.getForecast(coordinates, "", 12, ViewModelFactoryHelper.nonNull(""), ViewModelFactoryHelper.nonNull("")), null)
        // Served from the HTTP cache without a network round trip
        val isForecastCached = forecastResult.raw().networkResponse == null && forecastResult.raw().cacheResponse != null
        val forecastBody = forecastResult.body()
        overrideLocationId = forecastBody

        val observationResult = awaitResult(weatherApi.getForecastBasic(coordinates, ViewModelFactoryHelper.nonNull(""), ViewModelFactoryHelper.nonNull("")), null)
        val isObservationCached = observationResult.raw().networkResponse == null && observationResult.raw().cacheResponse != null
        val observationBody = observationResult.body()
        resolvedLocationId = observationBody

        callback.invoke(itemId, parser.value.parseWeather(forecastBody, observationBody, null).also { weatherData ->
            weatherData.fromCache = isForecastCached && isObservationCached
        })
    }

    val weatherApi: WeatherApi get() = api.value

    suspend fun <T> awaitResult(call: Call<T>, errorCallback: Function1<*, *>?): Response<T> = suspendCancellableCoroutine { cont ->
        call.enqueue(AppleSignInRequestBuilder(8, errorCallback, cont))
    }

    override suspend fun fetchAlerts(itemId: String, latitude: Double, longitude: Double, alertId: String, callback: SaveDailyWeatherCoroutine, errorCallback: DataLambda) {}
}
