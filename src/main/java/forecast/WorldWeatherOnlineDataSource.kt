/*
 * Fetches one day of past weather over Retrofit, keeps the raw JSON answer and hands the parsed
 * result to the caller's coroutine. The client and the API proxy are created lazily, on the first
 * fetch. getRawResponse and parseWeather both read the kept answer, so both reflect the latest
 * successful fetch.
 */
package forecast

import android.content.Context
import app.places.LazyStorageFactory
import app.viewmodel.data.DataLambda
import app.weather.FetchDailyWeatherCoroutine
import app.weather.FetchWeatherByDateCoroutine
import app.weather.PagingLoadCoroutine
import app.weather.SaveDailyWeatherCoroutine
import app.weather.api.PastWeatherApi
import helpers.ViewModelFactoryHelper
import location.GeoCoordinates
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import retrofit2.Retrofit
import retrofit2.awaitResponse
import weather.parse.WeatherDataParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Past weather from WorldWeatherOnline (past-weather.ashx), parsed by WeatherDataParser. It serves
 * the past-weather slot only: the current weather and forecast calls do nothing.
 */
class WorldWeatherOnlineDataSource(context: Context) : WeatherService {
    val client = lazy(LazyStorageFactory(context, 5))
    private val api: PastWeatherApi by lazy { (client.value as Retrofit).create(PastWeatherApi::class.java) }
    private val parser = WeatherDataParser()
    private var lastResponse: String? = null

    override fun getRawResponse(): String? = lastResponse

    override suspend fun fetchPastWeather(city: String, lat: Double, lon: Double, date: Date, coroutine: FetchWeatherByDateCoroutine, dataLambda: DataLambda) {
        // Start and end are the same yyyy-MM-dd day, formatted in the device's time zone, so the
        // request covers one calendar day; the coordinates go as "lat,lon".
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
        val response = api.getPastWeather(ViewModelFactoryHelper.nonNull(""), "$lat,$lon", day, day, "json").awaitResponse()
        // The HTTP code is reported before the body is checked, so failed requests are reported
        // too.
        dataLambda.invoke(response.code())
        // A missing body throws with the code and error text, leaving lastResponse and the
        // coroutine untouched.
        val body = response.body() ?: throw Exception("responseCode=" + response.code() + ", " + response.errorBody()?.string())
        lastResponse = body
        coroutine.invoke(city, parser.parse(body, null, GeoCoordinates(lat, lon)))
    }

    override suspend fun fetchPastForecast(city: String, lat: Double, lon: Double, date: Date, coroutine: FetchDailyWeatherCoroutine, dataLambda: DataLambda) {}

    override suspend fun fetchCurrentWeather(city: String, lat: Double, lon: Double, units: String, coroutine: PagingLoadCoroutine, dataLambda: DataLambda) {}

    override suspend fun fetchForecast(city: String, lat: Double, lon: Double, units: String, coroutine: SaveDailyWeatherCoroutine, dataLambda: DataLambda) {}

    /**
     * Once any fetch has succeeded, the kept answer is parsed instead of json; json is used only
     * before that.
     */
    override fun parseWeather(json: String?, location: GeoCoordinates): WeatherData? =
        (lastResponse ?: json)?.let { parser.parse(it, null, location) }
}
