package forecast

import android.content.Context
import com.facebook.applinks.b
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import java.io.FileNotFoundException
import java.util.LinkedHashMap

class DarkSkyDiskCache constructor(val appContext: Context) {
    companion object

    @Throws(FileNotFoundException::class)
    fun readCache(): Any {
        val bytes = b.w(appContext.openFileInput("dark_sky_disk_cache"))
        return Json.decodeFromString(MapSerializer(String.serializer(), WeatherData.serializer()), String(bytes, Charsets.UTF_8))
    }

    @Throws(FileNotFoundException::class)
    fun writeCache(weatherData: LinkedHashMap<String, WeatherData>) {
        val encoded = Json.encodeToString(MapSerializer(String.serializer(), WeatherData.serializer()), weatherData)
        val stream = appContext.openFileOutput("dark_sky_disk_cache", 0)
        if (stream != null) {
            stream.use {
                b.D(it, encoded.toByteArray(Charsets.UTF_8))
            }
        }
    }
}
