/*
 * Fetches hourly and daily forecasts from a token-protected weather API and keeps the access token
 * and its expiry in shared preferences. Each fetch gets a token, formats the coordinates, calls
 * the API through awaitResponse and, on a 401, refreshes the token and retries once. Only then
 * does it parse the body and hand the result to the callback. The last hourly body is kept in
 * lastResponse, so getRawResponse and parseWeather can reuse it without a new request.
 */
package forecast

import android.content.Context
import android.content.SharedPreferences
import app.weather.api.TokenWeatherApi
import location.GeoCoordinates
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import retrofit2.Call
import retrofit2.awaitResponse
import network.ApiException
import network.ApiResponse
import org.json.JSONObject
import weather.parse.MetNoParser
import app.places.LazyStorageFactory
import app.places.ServiceLocatorThunk
import preferences.DefaultPreferences
import helpers.ViewModelFactoryHelper
import app.viewmodel.data.DataLambda
import app.weather.FetchDailyWeatherCoroutine
import app.weather.FetchWeatherByDateCoroutine
import app.weather.ObjectFactory
import app.weather.PagingLoadCoroutine
import app.weather.SaveDailyWeatherCoroutine
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date
import java.util.TimeZone

class ForecastClient(context: Context) : WeatherService {

    val contextLazy = lazy(LazyStorageFactory(context, 3))

    private val prefs: SharedPreferences = DefaultPreferences.get(context)

    @Suppress("UNCHECKED_CAST")
    @get:JvmName("apiClientValue")
    private val apiClient: TokenWeatherApi by (lazy(ServiceLocatorThunk(this, 3)) as Lazy<TokenWeatherApi>)

    @Suppress("UNCHECKED_CAST")
    private val parser: MetNoParser by (lazy(ObjectFactory(4)) as Lazy<MetNoParser>)

    /**
     * Written only by fetchCurrentWeather, after a successful hourly response; it is never
     * cleared.
     */
    private var lastResponse: String? = null

    companion object {}

    override suspend fun fetchPastWeather(
        userId: String,
        lat: Double,
        lng: Double,
        date: Date,
        callback: FetchWeatherByDateCoroutine,
        onFailure: DataLambda
    ) {
    }

    override suspend fun fetchPastForecast(
        userId: String,
        lat: Double,
        lng: Double,
        date: Date,
        callback: FetchDailyWeatherCoroutine,
        onFailure: DataLambda
    ) {
    }

    override fun parseWeather(userId: String?, coords: GeoCoordinates): WeatherData? {
        // Parses the stored hourly body; when none is stored, the userId string is parsed in its
        // place, and the result is null only when both are null.
        return (lastResponse ?: userId)?.let { parser.parseForecast(it, null, coords) }
    }

    override fun getRawResponse(): String? = lastResponse

    override suspend fun fetchForecast(
        userId: String,
        lat: Double,
        lng: Double,
        language: String,
        callback: SaveDailyWeatherCoroutine,
        onFailure: DataLambda
    ) {
        // A blank token, from a stored blank entry or a failed authorize, leads to one forced
        // refresh, which can itself still return blank.
        val token = getAccessToken().ifBlank { getAccessToken(true) }
        // BigDecimal(double) keeps the exact binary value before rounding to two places, longitude
        // first: lng 13.4567 and lat 52.5123 give "13.46,52.51", and an exact 0.125 rounds
        // half-even to 0.12.
        val rounded = BigDecimal(lng).setScale(2, RoundingMode.HALF_EVEN).toString() +
                "," +
                BigDecimal(lat).setScale(2, RoundingMode.HALF_EVEN).toString()
        // Null means a non-401 error, so parsing and the callback are skipped.
        val response = fetchForecastResponse(
            token,
            rounded,
            language,
            onFailure
        ) ?: return
        val data = parser.parseDaily(response.body as String)
        callback.invoke(userId, data)
    }

    override suspend fun fetchCurrentWeather(
        userId: String,
        lat: Double,
        lng: Double,
        language: String,
        callback: PagingLoadCoroutine,
        onFailure: DataLambda
    ) {
        val token = getAccessToken().ifBlank { getAccessToken(true) }
        val coords = BigDecimal(lng).setScale(2, RoundingMode.HALF_EVEN).toString() +
                "," +
                BigDecimal(lat).setScale(2, RoundingMode.HALF_EVEN).toString()
        val timezoneId = TimeZone.getDefault().id

        // The flag is true when the body was served from the HTTP cache only.
        val (fromCache, body) = try {
            val response = awaitResponse(
                getApiClient().getHourlyForecast(
                    token, coords, "C", "KMH", language, 3, timezoneId, "full"
                ),
                onFailure
            )
            val fromNetwork = response.rawResponse
            // Only a response that came from the HTTP cache with no network response is flagged; a
            // conditional request revalidated over the network counts as not from cache.
            Pair(fromNetwork.networkResponse == null && fromNetwork.cacheResponse != null, response.body as String)
        } catch (e: ApiException) {
            // Only a 401 is retried; any other error code ends the call without invoking the
            // callback. An ApiException from the retry is not caught here and propagates to the
            // caller.
            if (e.code != 401) return
            val freshToken = getAccessToken(true)
            val response = awaitResponse(
                getApiClient().getHourlyForecast(
                    freshToken, coords, "C", "KMH", language, 3, timezoneId, "full"
                ),
                onFailure
            )
            val fromNetwork = response.rawResponse
            Pair(fromNetwork.networkResponse == null && fromNetwork.cacheResponse != null, response.body as String)
        }

        // Stored before parsing, so getRawResponse returns this body even if parsing throws.
        lastResponse = body
        val data = parser.parseForecast(body, null, GeoCoordinates(lat, lng))
        data.fromCache = fromCache
        callback.invoke(userId, data)
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    private suspend fun awaitResponse(
        call: Call<String>,
        onFailure: DataLambda?
    ): ApiResponse {
        // The response code goes to onFailure; an unsuccessful answer throws ApiException.
        val response = call.awaitResponse()
        onFailure?.invoke(response.code())
        if (!response.isSuccessful) throw ApiException(response.code())
        return ApiResponse(response.body(), response.raw())
    }

    suspend fun fetchForecastResponse(
        token: String,
        coords: String,
        language: String,
        onFailure: DataLambda?
    ): ApiResponse? {
        val timezoneId = TimeZone.getDefault().id
        return try {
            awaitResponse(
                getApiClient().getDailyForecast(token, coords, "C", "KMH", language, 7, timezoneId, "full"),
                onFailure
            )
        } catch (e: ApiException) {
            // Mirrors the hourly path: a 401 gets one retry with a forced token, and any other
            // code yields null.
            if (e.code != 401) return null
            val freshToken = getAccessToken(true)
            awaitResponse(
                getApiClient().getDailyForecast(freshToken, coords, "C", "KMH", language, 7, timezoneId, "full"),
                onFailure
            )
        }
    }

    private suspend fun getAccessToken(forceRefresh: Boolean = false): String {
        val expiry = prefs.getLong("forecaTimestamp", 0L)
        // With no stored expiry the default 0 is always in the past, so the first call authorizes.
        if (System.currentTimeMillis() < expiry && !forceRefresh) {
            return prefs.getString("forecaToken", "") ?: ""
        }

        val tokenJson = try {
            val response = awaitResponse(
                getApiClient().authorize(ViewModelFactoryHelper.resolve(""), ViewModelFactoryHelper.resolve(""), 24),
                null
            )
            response.body as String
        } catch (e: ApiException) {
            e.printStackTrace()
            // A failed authorize is logged and turns into a blank token instead of an exception.
            null
        }

        var accessToken: String? = null
        if (tokenJson != null) {
            val json = JSONObject(tokenJson)
            accessToken = if (json.has("access_token")) json.getString("access_token") else null
            val newExpiry = if (json.has("expires_in")) {
                // expires_in is read as seconds: 3600 gives now + 3,600,000 ms. Without the field,
                // expiry defaults to one hour.
                json.getInt("expires_in") * 1000 + System.currentTimeMillis()
            } else {
                System.currentTimeMillis() + 60 * 60 * 1000
            }
            // Without access_token nothing is saved, so the next call authorizes again.
            if (accessToken != null) {
                prefs.edit().putString("forecaToken", accessToken).putLong("forecaTimestamp", newExpiry).apply()
            }
        }
        return accessToken ?: ""
    }

    private fun getApiClient(): TokenWeatherApi = apiClient
}
