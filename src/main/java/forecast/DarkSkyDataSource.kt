package forecast

import android.util.Log
import api.DarkSkyApi
import app.shared.MultiCallback
import app.viewmodel.data.DataLambda
import app.places.ServiceLocatorThunk
import helpers.ViewModelFactoryHelper
import kotlinx.coroutines.suspendCancellableCoroutine
import location.GeoCoordinates
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import parsing.DarkSkyWeatherParser
import app.weather.FetchDailyWeatherCoroutine
import app.weather.FetchWeatherByDateCoroutine
import app.weather.ObjectFactory
import app.weather.PagingLoadCoroutine
import app.weather.SaveDailyWeatherCoroutine
import java.util.Date

class DarkSkyDataSource : WeatherService {
    companion object

    var cachedLocationId: String? = null
    val config = lazy(ObjectFactory(2))
    val api: Lazy<DarkSkyApi> = lazy(ServiceLocatorThunk(this, 2))
    val parser: Lazy<DarkSkyWeatherParser> = lazy(ObjectFactory(3))

    override suspend fun fetchHourly(itemId: String, latitude: Double, longitude: Double, date: Date, callback: FetchWeatherByDateCoroutine, errorCallback: DataLambda) {}

    override suspend fun fetchDaily(itemId: String, latitude: Double, longitude: Double, date: Date, callback: FetchDailyWeatherCoroutine, errorCallback: DataLambda) {}

    override fun parseWeather(itemId: String?, geoPosition: GeoCoordinates?): WeatherData? =
        (cachedLocationId ?: itemId)?.let { parser.value.parseCurrent(it, null, geoPosition) }

    override fun getProviderName(): String? = cachedLocationId

    override suspend fun fetchAirQuality(itemId: String, latitude: Double, longitude: Double, location: String, callback: PagingLoadCoroutine, errorCallback: DataLambda) {
        val request = api.value.getForecast(ViewModelFactoryHelper.nonNull(""), latitude, longitude, "hourly,flags,minutely", location, "ca")
        Log.d("DarkSkyDataSource", "request=${request.request()}")
        val result = suspendCancellableCoroutine<String> { cont ->
            request.enqueue(MultiCallback(cont, false, errorCallback, 8))
        }
        cachedLocationId = result
        callback.invoke(itemId, parser.value.parseCurrent(result, null, null))
    }

    override suspend fun fetchAlerts(itemId: String, latitude: Double, longitude: Double, alertId: String, callback: SaveDailyWeatherCoroutine, errorCallback: DataLambda) {}
}
