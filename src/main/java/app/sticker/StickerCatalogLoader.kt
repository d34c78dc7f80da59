package app.sticker

import android.content.Context
import app.intro.StickerPageData
import app.camera.recording.DispatchHolder
import mobi.cylerix.commonjava.text.Unicode
import stickers.StickerItemData

/**
 * kind selects the page: 0, 1 and 2 need source to be a DispatchHolder whose primary is a Context.
 * Any other kind returns source, which must be a String.
 */
class StickerCatalogLoader(@JvmField val source: Any, @JvmField val kind: Int) : vc.b {
    @Suppress("UNCHECKED_CAST")
    override fun get(): Any {
        return when (kind) {
            0 -> {
                // Six files are concatenated in the listed order, and that order is the item order
                // on the page.
                val json = fc.c_2.d
                val context = (source as DispatchHolder).primary as Context
                arrayOf(
                    json.b(readAsset(context, "stickers_catalog/summer_2019.json"), ec.X_2(Map::class, ec.B_2(ec.d0_2.a, ec.d0_2.a))) as Array<Map<String, Any?>>,
                    json.b(readAsset(context, "stickers_catalog/random.json"), ec.X_2(Map::class, ec.B_2(ec.d0_2.a, ec.d0_2.a))) as Array<Map<String, Any?>>,
                    json.b(readAsset(context, "stickers_catalog/image_spring_2018.json"), ec.X_2(Map::class, ec.B_2(ec.d0_2.a, ec.d0_2.a))) as Array<Map<String, Any?>>,
                    json.b(readAsset(context, "stickers_catalog/winter_2020.json"), ec.X_2(Map::class, ec.B_2(ec.d0_2.a, ec.d0_2.a))) as Array<Map<String, Any?>>,
                    json.b(readAsset(context, "stickers_catalog/autumn.json"), ec.X_2(Map::class, ec.B_2(ec.d0_2.a, ec.d0_2.a))) as Array<Map<String, Any?>>,
                    json.b(readAsset(context, "stickers_catalog/occasional.json"), ec.X_2(Map::class, ec.B_2(ec.d0_2.a, ec.d0_2.a))) as Array<Map<String, Any?>>
                ).flatten()
                    .map<Map<String, Any?>, StickerItemData> { map ->
                        when {
                            // An entry with no "type" key falls through to AssetImageItemData.
                            map["type"] == "CompoundView" -> RawImageItemData(map)
                            map["type"] == "TextView" -> TextViewItemData(map)
                            else -> AssetImageItemData(map)
                        }
                    }
                    .toTypedArray()
                    .let { StickerPageData("first", it, 112) }
            }
            1 -> {
                val json = fc.c_2.d
                val context = (source as DispatchHolder).primary as Context
                // Elements are cast one at a time, so a non-map element throws ClassCastException.
                with(json.b(readAsset(context, "stickers_catalog/weather_and_places.json"), ec.X_2(Map::class, ec.B_2(ec.d0_2.a, ec.d0_2.a))) as Array<*>) {
                    map<Any?, StickerItemData> {
                        val map = it as Map<String, Any?>
                        // Unlike page "first", an entry with no type or an unknown type becomes
                        // RawImageItemData here.
                        if (map["type"] == "TextView") TextViewItemData(map) else RawImageItemData(map)
                    }.toTypedArray()
                }.let { StickerPageData("second", it, 112) }
            }
            2 -> {
                val json = fc.c_2.d
                val context = (source as DispatchHolder).primary as Context
                // Eight category files are joined in this order into a single page.
                arrayOf(
                    json.b(readAsset(context, "stickers_catalog/emoji/Smileys & People.json"), ec.X_2(Unicode::class, Unicode.serializer())) as Array<Unicode>,
                    json.b(readAsset(context, "stickers_catalog/emoji/Animals & Nature.json"), ec.X_2(Unicode::class, Unicode.serializer())) as Array<Unicode>,
                    json.b(readAsset(context, "stickers_catalog/emoji/Food & Drink.json"), ec.X_2(Unicode::class, Unicode.serializer())) as Array<Unicode>,
                    json.b(readAsset(context, "stickers_catalog/emoji/Travel & Places.json"), ec.X_2(Unicode::class, Unicode.serializer())) as Array<Unicode>,
                    json.b(readAsset(context, "stickers_catalog/emoji/Activities.json"), ec.X_2(Unicode::class, Unicode.serializer())) as Array<Unicode>,
                    json.b(readAsset(context, "stickers_catalog/emoji/Objects.json"), ec.X_2(Unicode::class, Unicode.serializer())) as Array<Unicode>,
                    json.b(readAsset(context, "stickers_catalog/emoji/Symbols.json"), ec.X_2(Unicode::class, Unicode.serializer())) as Array<Unicode>,
                    json.b(readAsset(context, "stickers_catalog/emoji/Flags.json"), ec.X_2(Unicode::class, Unicode.serializer())) as Array<Unicode>
                ).flatten()
                    .map<Unicode, StickerItemData> { UnicodeEmojiItemData(it) }
                    .toTypedArray()
                    .let { StickerPageData("third", it, 64) }
            }
            else -> source as String
        }
    }

    /**
     * Reads the whole asset as UTF-8. A missing path makes AssetManager.open throw, which
     * propagates out of get().
     */
    private fun readAsset(context: Context, path: String): String =
        String(com.facebook.applinks.b.w(context.assets.open(path)), Charsets.UTF_8)
}
