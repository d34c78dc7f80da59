/*
 * Builds the sticker picker's page data from JSON catalogs in the app's assets, picking the page
 * by kind. Each call to get reads and decodes its files again, concatenates them in the listed
 * order and wraps each entry in a StickerItemData subtype. It returns a StickerPageData. Asset
 * read errors and JSON decoding errors are not caught here, so they reach the caller of get.
 */
package app.sticker

import android.content.Context
import app.intro.StickerPageData
import app.camera.recording.DispatchHolder
import core.util.Supplier
import kotlinx.serialization.builtins.ArraySerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import mobi.cylerix.commonjava.text.Unicode
import stickers.StickerItemData

/**
 * kind selects the branch in get, and source must match it: a DispatchHolder whose primary is a
 * Context for kinds 0 to 2, or a String for any other kind.
 */
class StickerCatalogLoader(@JvmField val source: Any, @JvmField val kind: Int) : Supplier {
    @Suppress("UNCHECKED_CAST")
    override fun get(): Any {
        // The casts on source and primary throw ClassCastException if the loader was built with a
        // kind that does not fit its source.
        return when (kind) {
            // Kind 0 reads the six seasonal catalogs into page "first"; the item order follows the
            // file order below.
            0 -> {
                val json = Json.Default
                val context = (source as DispatchHolder).primary as Context
                // Each file must be a JSON array of objects with string values only; the decoded
                // values are then read as Map<String, Any?>.
                arrayOf(
                    json.decodeFromString(ArraySerializer(Map::class, MapSerializer(String.serializer(), String.serializer())), readAsset(context, "stickers_catalog/summer_2019.json")) as Array<Map<String, Any?>>,
                    json.decodeFromString(ArraySerializer(Map::class, MapSerializer(String.serializer(), String.serializer())), readAsset(context, "stickers_catalog/random.json")) as Array<Map<String, Any?>>,
                    json.decodeFromString(ArraySerializer(Map::class, MapSerializer(String.serializer(), String.serializer())), readAsset(context, "stickers_catalog/image_spring_2018.json")) as Array<Map<String, Any?>>,
                    json.decodeFromString(ArraySerializer(Map::class, MapSerializer(String.serializer(), String.serializer())), readAsset(context, "stickers_catalog/winter_2020.json")) as Array<Map<String, Any?>>,
                    json.decodeFromString(ArraySerializer(Map::class, MapSerializer(String.serializer(), String.serializer())), readAsset(context, "stickers_catalog/autumn.json")) as Array<Map<String, Any?>>,
                    json.decodeFromString(ArraySerializer(Map::class, MapSerializer(String.serializer(), String.serializer())), readAsset(context, "stickers_catalog/occasional.json")) as Array<Map<String, Any?>>
                ).flatten()
                    .map<Map<String, Any?>, StickerItemData> { map ->
                        when {
                            // The entry's type decides the wrapper, e.g. {"type":"TextView"}
                            // becomes TextViewItemData, while a missing or unknown type falls
                            // through to AssetImageItemData.
                            map["type"] == "CompoundView" -> RawImageItemData(map)
                            map["type"] == "TextView" -> TextViewItemData(map)
                            else -> AssetImageItemData(map)
                        }
                    }
                    .toTypedArray()
                    .let { StickerPageData("first", it, 112) }
            }
            // Kind 1 reads a single catalog into page "second".
            1 -> {
                val json = Json.Default
                val context = (source as DispatchHolder).primary as Context
                with(json.decodeFromString(ArraySerializer(Map::class, MapSerializer(String.serializer(), String.serializer())), readAsset(context, "stickers_catalog/weather_and_places.json")) as Array<*>) {
                    map<Any?, StickerItemData> {
                        val map = it as Map<String, Any?>
                        // Unlike kind 0, any entry that is not a TextView, "CompoundView"
                        // included, becomes RawImageItemData; nothing becomes AssetImageItemData
                        // here.
                        if (map["type"] == "TextView") TextViewItemData(map) else RawImageItemData(map)
                    }.toTypedArray()
                }.let { StickerPageData("second", it, 112) }
            }
            // Kind 2 builds page "third" from the emoji category files, which are decoded with the
            // Unicode serializer rather than as maps.
            2 -> {
                val json = Json.Default
                val context = (source as DispatchHolder).primary as Context
                // Categories are concatenated in this order, so all "Smileys & People" emoji come
                // before "Flags".
                arrayOf(
                    json.decodeFromString(ArraySerializer(Unicode::class, Unicode.serializer()), readAsset(context, "stickers_catalog/emoji/Smileys & People.json")) as Array<Unicode>,
                    json.decodeFromString(ArraySerializer(Unicode::class, Unicode.serializer()), readAsset(context, "stickers_catalog/emoji/Animals & Nature.json")) as Array<Unicode>,
                    json.decodeFromString(ArraySerializer(Unicode::class, Unicode.serializer()), readAsset(context, "stickers_catalog/emoji/Food & Drink.json")) as Array<Unicode>,
                    json.decodeFromString(ArraySerializer(Unicode::class, Unicode.serializer()), readAsset(context, "stickers_catalog/emoji/Travel & Places.json")) as Array<Unicode>,
                    json.decodeFromString(ArraySerializer(Unicode::class, Unicode.serializer()), readAsset(context, "stickers_catalog/emoji/Activities.json")) as Array<Unicode>,
                    json.decodeFromString(ArraySerializer(Unicode::class, Unicode.serializer()), readAsset(context, "stickers_catalog/emoji/Objects.json")) as Array<Unicode>,
                    json.decodeFromString(ArraySerializer(Unicode::class, Unicode.serializer()), readAsset(context, "stickers_catalog/emoji/Symbols.json")) as Array<Unicode>,
                    json.decodeFromString(ArraySerializer(Unicode::class, Unicode.serializer()), readAsset(context, "stickers_catalog/emoji/Flags.json")) as Array<Unicode>
                ).flatten()
                    .map<Unicode, StickerItemData> { UnicodeEmojiItemData(it) }
                    .toTypedArray()
                    .let { StickerPageData("third", it, 64) }
            }
            else -> source as String
        }
    }

    /**
     * Reads the whole asset into memory, closes the stream through use, and decodes the bytes as
     * UTF-8. A missing path throws from AssetManager.open.
     */
    private fun readAsset(context: Context, path: String): String =
        String(context.assets.open(path).use { it.readBytes() }, Charsets.UTF_8)
}
