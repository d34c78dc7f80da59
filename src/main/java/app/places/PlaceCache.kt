/*
 * Keeps a map from string keys to lists of PlaceData as JSON in an app-private file named "disk".
 * loadPlaces reads and decodes the whole file, and savePlaces encodes and writes the whole map.
 * openFileInput throws FileNotFoundException while no save has yet created the file.
 */
package app.places

import android.content.Context
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import mobi.cylerix.photowheater.data.places.models.PlaceData

internal class PlaceCache(val context: Context){
    fun loadPlaces(): Map<String, List<PlaceData>>{
        // Decoding throws if the text is not JSON of this map shape.
        val placesJson = context.openFileInput("disk").use { it.readBytes() }.toString(Charsets.UTF_8)
        return Json.decodeFromString(
            MapSerializer(
                String.serializer(),
                ListSerializer(PlaceData.serializer()),
            ),
            placesJson,
        )
    }

    fun savePlaces(data: LinkedHashMap<String, List<PlaceData>>){
        val places = Json.encodeToString(
            MapSerializer(
                String.serializer(),
                ListSerializer(PlaceData.serializer())
            ),
            data,
        )
        // MODE_PRIVATE truncates the file, so each save replaces the previous map rather than
        // appending to it.
        context.openFileOutput("disk", Context.MODE_PRIVATE).use {
            it.write(places.toByteArray(Charsets.UTF_8))
        }
    }
}
