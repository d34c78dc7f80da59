package icons

import android.content.Context
import org.json.JSONObject
import app.photo.filters.WeatherIconRepository
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import repository.IconsRepository

/**
 * Resolves icon paths from the loaded icon sets. A night icon falls back to the day icon, an
 * unknown set to the "color" set and a missing icon to UNKNOWN.
 */
class WeatherIconResolver(val context: Context, val iconsRepository: IconsRepository) : WeatherIconRepository {

    override fun getIconPath(iconSet: String, icon: WeatherData.Icon?, isNight: Boolean): String {
        val icons = iconsRepository.icons
        val set = if (icons.keys.any { it.startsWith("$iconSet/") }) iconSet else "color"
        val name = (icon ?: WeatherData.Icon.UNKNOWN).name.lowercase()
        return (if (isNight) icons["$set/${name}_night"] else null)
            ?: icons["$set/$name"] ?: icons["$set/unknown"] ?: ""
    }

    /** The day icons of each set by icon name (the text editor's weather list): set -> (name -> name). */
    val icons: Map<String, Map<String, String>>
        get() = iconsRepository.icons.keys.filter { '/' in it && !it.endsWith("_night") }
            .groupBy({ it.substringBefore('/') }, { it.substringAfter('/') })
            .mapValues { (_, names) -> names.associateWith { it } }

    /** The weather views' condition-to-emoji maps (assets; a missing file leaves its map empty). */
    val emojiSets by lazy { EmojiSets(readMap("weather_condition_to_emoji.json"), readMap("weather_condition_to_smile_emoji.json")) }

    class EmojiSets(val weatherEmojis: Map<String, String>, val smileEmojis: Map<String, String>)

    private fun readMap(path: String): Map<String, String> = try {
        JSONObject(String(context.assets.open(path).use { it.readBytes() })).let { json -> json.keys().asSequence().associateWith { json.getString(it) } }
    } catch (e: Exception) {
        e.printStackTrace()
        emptyMap()
    }
}
