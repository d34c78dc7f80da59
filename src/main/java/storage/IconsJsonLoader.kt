package storage

import android.content.Context
import org.json.JSONObject

/** Reads assets/icons/icons.json: an object of icon sets, each mapping icon keys to asset paths. */
class IconsJsonLoader(val context: Context) {
    fun load(): HashMap<String, String> {
        val json = JSONObject(context.assets.open("icons/icons.json").bufferedReader().use { it.readText() })
        val icons = HashMap<String, String>()
        for (set in json.keys()) {
            val entries = json.getJSONObject(set)
            for (key in entries.keys()) icons["$set/$key"] = entries.getString(key)
        }
        return icons
    }
}
