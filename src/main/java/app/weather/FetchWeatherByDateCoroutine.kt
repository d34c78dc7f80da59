package app.weather

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import java.util.Date

/**
 * Runs [CopyForecastForDate] for the given city, weather data and [date] on the main dispatcher.
 */
class FetchWeatherByDateCoroutine(
    private val repository: WeatherRepository,
    private val date: Date
) {

  /**
   * date is fixed at construction, so every call on this instance copies the forecast for that
   * same date.
   */
  suspend fun invoke(city: String, sourceData: WeatherData): Unit = withContext(Dispatchers.Main) {
    CopyForecastForDate(repository, city, sourceData, date, null).invokeSuspend(Unit)
  }
}
