package app.weather

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mobi.cylerix.photowheater.data.weather.models.WeatherData

/**
 * Runs [ApplyDailyForecast] for the given city and daily forecast on the main dispatcher.
 */
class SaveDailyWeatherCoroutine(private val repository: WeatherRepository) {

  /**
   * Suspends until ApplyDailyForecast finishes on the main dispatcher, then resumes in the
   * caller's own context.
   */
  suspend fun invoke(
      city: String,
      internetWeatherData: WeatherData.Daily
  ): Unit = withContext(Dispatchers.Main) {
    ApplyDailyForecast(repository, city, internetWeatherData, null).invokeSuspend(Unit)
  }
}
