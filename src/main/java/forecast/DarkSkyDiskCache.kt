/*
 * Persists weather data in app-private files as UTF-8 text. readCache and writeCache store a map
 * of string keys to WeatherData as JSON in one file and read it back. writeDataFromServerToDisk
 * writes a raw string to a separate file.
 */
package forecast

import android.content.Context
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import java.io.FileNotFoundException
import java.util.LinkedHashMap

class DarkSkyDiskCache constructor(val appContext: Context) {
    companion object

    @Throws(FileNotFoundException::class)
    fun readCache(): Map<String, WeatherData> {
        val bytes = appContext.openFileInput("dark_sky_disk_cache").use { it.readBytes() }
        return Json.decodeFromString(MapSerializer(String.serializer(), WeatherData.serializer()), String(bytes, Charsets.UTF_8))
    }

    @Throws(FileNotFoundException::class)
    fun writeCache(weatherData: Map<String, WeatherData>) {
        val encoded = Json.encodeToString(MapSerializer(String.serializer(), WeatherData.serializer()), weatherData)
        // MODE_PRIVATE replaces the whole file, so only the map written last is kept.
        val stream = appContext.openFileOutput("dark_sky_disk_cache", Context.MODE_PRIVATE)
        if (stream != null) {
            stream.use {
                it.write(encoded.toByteArray(Charsets.UTF_8))
            }
        }
    }

    /** Keeps the provider's last raw answer (read back by WeatherRepository.restoreFromDisk). */
    fun writeDataFromServerToDisk(data: String) {
        // Each call overwrites the previous content.
        appContext.openFileOutput("server_data_disk_cache", Context.MODE_PRIVATE).use { it.write(data.toByteArray(Charsets.UTF_8)) }
    }
}
