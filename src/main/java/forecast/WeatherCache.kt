/*
 * Keeps one LiveData of weather data per string key, created on first request, so observers and
 * writers of a key share the same instance. A snapshot method copies out the keys that currently
 * hold a value.
 */
package forecast

import androidx.lifecycle.MutableLiveData
import mobi.cylerix.photowheater.data.weather.models.WeatherData

class WeatherCache {
    /** Cleared by MainActivity's back when the user leaves a picked place or date. */
    val pastQuery = PastWeatherQuery()

    private val liveDataByKey: MutableMap<String, MutableLiveData<WeatherData>> = mutableMapOf()

    fun getLiveData(key: String): MutableLiveData<WeatherData> {
        // getOrPut creates the LiveData only once per key, so later saves reach observers already
        // registered.
        return liveDataByKey.getOrPut(key) { MutableLiveData() }
    }

    fun saveWeatherData(key: String, data: WeatherData) {
        // LiveData's value setter must run on the main thread.
        getLiveData(key).value = data
    }

    /**
     * Returns a new map on each call; keys whose LiveData has never been given a value are left
     * out.
     */
    fun getAvailableWeather(): MutableMap<String, WeatherData> {
        val result = mutableMapOf<String, WeatherData>()
        for ((key, liveData) in liveDataByKey) {
            val value = liveData.value
            if (value is WeatherData) {
                result[key] = value
            }
        }
        return result
    }
}
