/*
 * Keeps weather data in memory per request code and fills that store from a parsed server response
 * and from a disk cache. restoreFromDisk copies the disk entries into cacheStore and then sets
 * cachedJson, which refreshWeather passes to remoteSource for parsing. Until a restore succeeds,
 * that argument is null. Both methods write to cacheStore on the Main dispatcher.
 */
package app.weather

import android.content.Context
import androidx.lifecycle.LiveData
import forecast.AerisWeatherDataSource
import forecast.ForecastClient
import forecast.WeatherCache
import forecast.DarkSkyDiskCache
import forecast.WeatherService
import location.GeoCoordinates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mobi.cylerix.photowheater.data.weather.models.WeatherData

class WeatherRepository(context: Context) {

    /**
     * The store is created on the first read of cacheStore.
     */
    val cacheStoreLazy = lazy { WeatherCache() }
    var remoteSource: WeatherService = ForecastClient(context)
    var diskCache: WeatherService = AerisWeatherDataSource(context)
    val fileStoreLazy = lazy { DarkSkyDiskCache(context) }
    var cachedJson: String? = null // Raw server response restored from disk
    val cacheStore: WeatherCache
        get() = cacheStoreLazy.value

    suspend fun refreshWeather(requestCode: String, latitude: Double, longitude: Double) {
        val newData = remoteSource.parseWeather(cachedJson, GeoCoordinates(latitude, longitude))

        // A null parse result leaves the cache untouched.
        if (newData != null) {
            // Keep the daily forecast already cached for this request when it has entries
            val oldDaily = cacheStore.getLiveData(requestCode).value?.daily

            // A missing or empty daily list for this request code is replaced by the newly parsed
            // one.
            if (oldDaily != null && oldDaily.days.isNotEmpty()) {
                newData.daily = oldDaily
            }

            withContext(Dispatchers.Main) {
                cacheStore.saveWeatherData(requestCode, newData)
            }
        }
    }

    /**
     * Observes the cached weather for a request code.
     */
    fun observeWeather(requestCode: String): LiveData<WeatherData?> {
        return cacheStore.getLiveData(requestCode)
    }

    /**
     * Loads the disk cache into memory and restores the raw server response.
     */
    suspend fun restoreFromDisk() {
        try {
            val oldData = fileStoreLazy.value.readCache()
            withContext(Dispatchers.Main) {
                oldData.forEach { (requestCode, data) ->
                    cacheStore.saveWeatherData(requestCode, data)
                }
            }

            // Entries are saved before this read, so a missing file still leaves them in the cache
            // and leaves cachedJson unchanged.
            cachedJson = fileStoreLazy.value.appContext.openFileInput("server_data_disk_cache")
                ?.use { String(it.readBytes(), Charsets.UTF_8) }
        } catch (e: Exception) {
            // Failures are only printed; the caller is never told.
            e.printStackTrace()
        }
    }

}
