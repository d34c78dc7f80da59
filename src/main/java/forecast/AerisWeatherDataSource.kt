/*
 * Fetches weather for a latitude and longitude from a coordinate-based API and passes the parsed
 * results to caller-supplied coroutine callbacks. Each fetch rounds both coordinates to two
 * decimals, awaits the Retrofit call through awaitResult, and parses the body with WeatherParser.
 * fetchCurrentWeather makes two requests in a row and stores both raw bodies, which parseWeather
 * and getRawResponse read later. Until a current fetch has finished, those two methods see null or
 * older data.
 */
package forecast

import android.content.Context
import android.util.Log
import app.weather.api.LatLngWeatherApi
import app.viewmodel.data.DataLambda
import app.places.LazyStorageFactory
import app.places.ServiceLocatorThunk
import helpers.ViewModelFactoryHelper
import location.GeoCoordinates
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import weather.parse.WeatherParser
import retrofit2.Call
import retrofit2.Response
import retrofit2.awaitResponse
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
    /**
     * Raw body of the last filtered-forecast request, set only by fetchCurrentWeather.
     */
    var forecastResponse: String? = null
    @Suppress("UNCHECKED_CAST")
    val api: Lazy<LatLngWeatherApi> = lazy(ServiceLocatorThunk(this, 1)) as Lazy<LatLngWeatherApi>
    var observationResponse: String? = null
    @Suppress("UNCHECKED_CAST")
    val parser: Lazy<WeatherParser> = lazy(ObjectFactory(1)) as Lazy<WeatherParser>

    override suspend fun fetchPastWeather(itemId: String, latitude: Double, longitude: Double, date: Date, callback: FetchWeatherByDateCoroutine, errorCallback: DataLambda) {
        try {
            // BigDecimal(double) rounds the exact binary value half-even to two places, so 52.5167
            // becomes 52.52 and 0.125 becomes 0.12, giving "52.52,0.12".
            val coordinates = "${BigDecimal(latitude).setScale(2, RoundingMode.HALF_EVEN)},${BigDecimal(longitude).setScale(2, RoundingMode.HALF_EVEN)}"
            // Date millis become epoch seconds, so 5,000 ms gives 5; an unsuccessful answer makes
            // awaitResult throw, and the catch below takes it, so the callback is skipped.
            val result = awaitResult(weatherApi.getConditions(coordinates, date.time / 1000, ViewModelFactoryHelper.nonNull(""), ViewModelFactoryHelper.nonNull("")), errorCallback)
            callback.invoke(itemId, WeatherParser.parseCurrent(result.body()))
        } catch (exception: Exception) {
            // Failures are only logged; nothing is rethrown to the caller.
            exception.printStackTrace()
            Log.e("AerisWeatherDataSource", "", exception)
        }
    }

    override suspend fun fetchPastForecast(itemId: String, latitude: Double, longitude: Double, date: Date, callback: FetchDailyWeatherCoroutine, errorCallback: DataLambda) {
        val coordinates = "${BigDecimal(latitude).setScale(2, RoundingMode.HALF_EVEN)},${BigDecimal(longitude).setScale(2, RoundingMode.HALF_EVEN)}"
        // The window ends 604800 seconds, or seven days, after this start.
        val startTimestamp = date.time / 1000
        try {
            val result = awaitResult(weatherApi.getObservationSummary(coordinates, startTimestamp, startTimestamp + 604800, 7, ViewModelFactoryHelper.nonNull(""), ViewModelFactoryHelper.nonNull("")), errorCallback)
            callback.invoke(itemId, WeatherParser.parseDailyForecast(result.body()))
        } catch (exception: Exception) {
            exception.printStackTrace()
            Log.e("AerisWeatherDataSource", "", exception)
        }
    }

    /**
     * Parses the stored forecast body, or itemId when none is stored, together with the stored
     * observation body; returns null when both are null.
     */
    override fun parseWeather(itemId: String?, geoPosition: GeoCoordinates): WeatherData? =
        (forecastResponse ?: itemId)?.let { parser.value.parseWeather(it, observationResponse, geoPosition) }

    override fun getRawResponse(): String? = forecastResponse

    override suspend fun fetchCurrentWeather(itemId: String, latitude: Double, longitude: Double, location: String, callback: PagingLoadCoroutine, errorCallback: DataLambda) {
        val coordinates = "${BigDecimal(latitude).setScale(2, RoundingMode.HALF_EVEN)},${BigDecimal(longitude).setScale(2, RoundingMode.HALF_EVEN)}"

        // There is no error callback and no try block here, so a failed answer throws to the
        // caller and the observation request never runs.
        val forecastResult = awaitResult(weatherApi.getFilteredForecasts(coordinates, "", 12, ViewModelFactoryHelper.nonNull(""), ViewModelFactoryHelper.nonNull("")), null)
        // Served from the HTTP cache without a network round trip
        val isForecastCached = forecastResult.raw().networkResponse == null && forecastResult.raw().cacheResponse != null
        val forecastBody = forecastResult.body()
        // Stored before the second request, so if that one fails this field holds the new body
        // while observationResponse keeps the previous one.
        forecastResponse = forecastBody

        val observationResult = awaitResult(weatherApi.getForecasts(coordinates, ViewModelFactoryHelper.nonNull(""), ViewModelFactoryHelper.nonNull("")), null)
        val isObservationCached = observationResult.raw().networkResponse == null && observationResult.raw().cacheResponse != null
        val observationBody = observationResult.body()
        observationResponse = observationBody

        // The result is marked fromCache only when both answers came from the HTTP cache; one
        // network answer makes it false. The parser gets a null position here.
        callback.invoke(itemId, parser.value.parseWeather(forecastBody, observationBody, null).also { weatherData ->
            weatherData.fromCache = isForecastCached && isObservationCached
        })
    }

    val weatherApi: LatLngWeatherApi get() = api.value

    // The response code goes to errorCallback; an unsuccessful answer throws.
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> awaitResult(call: Call<T>, errorCallback: Function1<*, *>?): Response<T> = call.awaitResponse().also {
        (errorCallback as Function1<Any?, Any?>?)?.invoke(it.code())
        // The message joins the code and the error body, for example "responseCode=500, null" when
        // there is no error body; the callback has already seen the code.
        if (!it.isSuccessful) throw Exception("responseCode=" + it.code() + ", " + it.errorBody()?.string())
    }

    /**
     * Does nothing and never calls either callback.
     */
    override suspend fun fetchForecast(itemId: String, latitude: Double, longitude: Double, alertId: String, callback: SaveDailyWeatherCoroutine, errorCallback: DataLambda) {}
}
