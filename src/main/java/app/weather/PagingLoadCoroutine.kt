package app.weather

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mobi.cylerix.photowheater.data.weather.models.WeatherData

/**
 * Coroutine bodies selected by [type]: 0 updates weather data on the main dispatcher (the other
 * types, pasted paging internals, stand aside in PagingLoadCoroutineParts.kt).
 */
class PagingLoadCoroutine(
    private val type: Int,
    private val target: Any?,
) {
    /**
     * Each branch casts first, second and target to the types its type expects; a mismatched
     * combination throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun invoke(first: Any?, second: Any?): Any? {
        when (type) {
            0 -> {
                val city = first as String
                val internetWeatherData = second as WeatherData
                withContext(Dispatchers.Main) {
                    // The caller suspends until the update finishes on the main thread, then
                    // receives Unit.
                    CopyTodayForecast(target as WeatherRepository, city, internetWeatherData, null).invokeSuspend(Unit)
                }
                return Unit
            }
            else -> throw IllegalArgumentException("type $type")
        }
    }
}
