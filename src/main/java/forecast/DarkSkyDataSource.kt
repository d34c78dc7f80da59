/*
 * Fetches current conditions from a keyed forecast API, keeps the raw body in lastResponse, and
 * passes the parsed result to the callback. parseWeather and getRawResponse read that stored body,
 * so they reflect only the last current fetch that returned a body. The past-weather and forecast
 * methods have empty bodies and never call their callbacks.
 */
package forecast

import android.util.Log
import app.weather.api.KeyedForecastApi
import app.viewmodel.data.DataLambda
import app.places.ServiceLocatorThunk
import helpers.ViewModelFactoryHelper
import location.GeoCoordinates
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import retrofit2.awaitResponse
import weather.parse.DarkSkyParser
import app.weather.FetchDailyWeatherCoroutine
import app.weather.FetchWeatherByDateCoroutine
import app.weather.ObjectFactory
import app.weather.PagingLoadCoroutine
import app.weather.SaveDailyWeatherCoroutine
import java.util.Date

class DarkSkyDataSource : WeatherService {
    companion object

    var lastResponse: String? = null
    val configLazy = lazy(ObjectFactory(2))
    @Suppress("UNCHECKED_CAST")
    val api: Lazy<KeyedForecastApi> = lazy(ServiceLocatorThunk(this, 2)) as Lazy<KeyedForecastApi>
    @Suppress("UNCHECKED_CAST")
    val parser: Lazy<DarkSkyParser> = lazy(ObjectFactory(3)) as Lazy<DarkSkyParser>

    override suspend fun fetchPastWeather(itemId: String, latitude: Double, longitude: Double, date: Date, callback: FetchWeatherByDateCoroutine, errorCallback: DataLambda) {}

    override suspend fun fetchPastForecast(itemId: String, latitude: Double, longitude: Double, date: Date, callback: FetchDailyWeatherCoroutine, errorCallback: DataLambda) {}

    /**
     * Parses the stored body, or itemId when nothing is stored; returns null when both are null.
     */
    override fun parseWeather(itemId: String?, geoPosition: GeoCoordinates): WeatherData? =
        (lastResponse ?: itemId)?.let { parser.value.parseCurrent(it, null, geoPosition) }

    override fun getRawResponse(): String? = lastResponse

    override suspend fun fetchCurrentWeather(itemId: String, latitude: Double, longitude: Double, language: String, callback: PagingLoadCoroutine, errorCallback: DataLambda) {
        // Excludes the hourly, flags and minutely blocks and passes the caller's language.
        val request = api.value.getForecast(ViewModelFactoryHelper.nonNull(""), latitude, longitude, "hourly,flags,minutely", language, "ca")
        Log.d("DarkSkyDataSource", "request=${request.request()}")
        // The response code goes to errorCallback; an unsuccessful answer throws.
        val response = request.awaitResponse()
        // Runs for every response, failing ones included, before the body is checked.
        errorCallback.invoke(response.code())
        // A failure is detected here by a null body rather than by the status code, and the
        // exception goes to the caller.
        val result = response.body() ?: throw Exception("responseCode=" + response.code() + ", " + response.errorBody()?.string())
        // Only a non-null body replaces the stored response.
        lastResponse = result
        // The parser gets a null position here, while parseWeather passes one.
        callback.invoke(itemId, parser.value.parseCurrent(result, null, null))
    }

    override suspend fun fetchForecast(itemId: String, latitude: Double, longitude: Double, alertId: String, callback: SaveDailyWeatherCoroutine, errorCallback: DataLambda) {}
}
