package app.weather

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mobi.cylerix.photowheater.data.weather.models.WeatherData

/**
 * Runs [StoreDailyForecast] for the supplied [city] and [daily] forecast on the main dispatcher.
 */
class FetchDailyWeatherCoroutine(private val repository: WeatherRepository) {

  /**
   * Suspends until StoreDailyForecast completes on the main dispatcher, then returns to the
   * caller's context.
   */
  suspend fun invoke(
      city: String,
      daily: WeatherData.Daily
  ): Unit = withContext(Dispatchers.Main) {
    StoreDailyForecast(repository, city, daily, null).invokeSuspend(Unit)
  }
}
