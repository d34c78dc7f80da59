package app.weather

/**
 * Writes the cached entries and the server data to disk; any failure is printed and stops the rest.
 */
class WriteDiskCacheCoroutine(private val repository: WeatherRepository) {

    suspend fun invoke() {
        // A failure while writing the cache also skips the server fetch, and the caller never sees
        // the exception.
        try {
            val weatherByKey = repository.cacheStore.getAvailableWeather()
            repository.fileStoreLazy.value.writeCache(weatherByKey)

            repository.cachedJson = repository.remoteSource.getRawResponse()
            val diskCache = repository.fileStoreLazy.value
            // Nothing is written to disk when cachedJson is null.
            repository.cachedJson?.let { diskCache.writeDataFromServerToDisk(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
