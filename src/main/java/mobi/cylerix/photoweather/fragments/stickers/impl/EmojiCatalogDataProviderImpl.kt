/*
 * Supplies the sticker catalog as a fixed list of ten loaders, one per asset JSON file, each
 * turning that file's entries into an array of page items wrapped in an EmojiCatalogItemData.
 * getCount reports the list size, and getItem(position) runs the loader at that index. Each call
 * reads and parses the asset again, and nothing is cached between calls. All loaders share the one
 * Gson instance and the Context given to the constructor. Position 0 holds the mixed text palette,
 * position 1 the image set, and positions 2 to 9 the Unicode emoji groups.
 */
package mobi.cylerix.photoweather.fragments.stickers.impl

import android.content.Context

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader

import java.io.InputStreamReader

import mobi.cylerix.commonjava.base.Getter
import mobi.cylerix.commonjava.text.Unicode
import mobi.cylerix.photoweather.fragments.stickers.catalog.EmojiCatalogDataProvider
import mobi.cylerix.photoweather.fragments.stickers.catalog.EmojiCatalogItemData
import mobi.cylerix.photoweather.fragments.stickers.data.AssetEmojiPageItemData
import mobi.cylerix.photoweather.fragments.stickers.data.RawEmojiPageItemData
import mobi.cylerix.photoweather.fragments.stickers.data.TextViewItemData
import mobi.cylerix.photoweather.fragments.stickers.data.UnicodeEmojiPageItemData
import mobi.cylerix.photoweather.fragments.stickers.pages.EmojiPageItemData

class EmojiCatalogDataProviderImpl constructor(context: Context) : EmojiCatalogDataProvider {
    private val context = context

    /**
     * One Gson instance with default settings, reused by every loader below.
     */
    private val gson = GsonBuilder().create()
    /**
     * The order of entries fixes the position each catalog takes in getCount and getItem, so
     * reordering them changes which catalog a position returns.
     */
    private val itemList = listOf<Getter<EmojiCatalogItemData>>(
        object: Getter<EmojiCatalogItemData> {
            override fun get(): EmojiCatalogItemData {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // an array of string maps rather than untyped objects.
                val typeToken = object : TypeToken<Array<Map<String, String>>>() {}.type
                // use closes the reader, and with it the asset stream, whether parsing finishes or
                // throws. A missing asset makes open throw, and that exception propagates out of
                // getItem.
                val assetEmojiList = JsonReader(InputStreamReader(context.assets.open("text_palette.json"))).use { reader -> gson.fromJson<Array<Map<String, String>>>(reader, typeToken) }
                // Every catalog here is given the same literal label.
                return EmojiCatalogItemData("unknown", assetEmojiList.map {
                    // getValue throws NoSuchElementException when an entry has no type key. An
                    // entry typed ImageView becomes a raw item, any other type becomes a text
                    // item, and both receive the whole map.
                    if (it.getValue("type") == "ImageView")
                        RawEmojiPageItemData(it)
                    else
                        TextViewItemData(it)
                }.toTypedArray<EmojiPageItemData>())
            }
        },
        object: Getter<EmojiCatalogItemData> {
            override fun get(): EmojiCatalogItemData {
                val typeToken = object : TypeToken<Array<Map<String, String>>>() {}.type
                val assetEmojiList = JsonReader(InputStreamReader(context.assets.open("image_spring_2018.json"))).use { reader -> gson.fromJson<Array<Map<String, String>>>(reader, typeToken) }
                return EmojiCatalogItemData("unknown", assetEmojiList.map {
                    // Every entry must carry src, width and height. Width and height are parsed as
                    // base-10 ints, so "120" gives 120, while "120px" or a missing key throws.
                    AssetEmojiPageItemData(it.getValue("src"), Integer.parseInt(it.getValue("width")), Integer.parseInt(it.getValue("height")))
                }.toTypedArray<EmojiPageItemData>())
            }
        },
        object: Getter<EmojiCatalogItemData> {
            override fun get(): EmojiCatalogItemData {
                // The Unicode groups skip the map step: Gson fills Unicode objects directly from
                // the array class, and each one is wrapped as a page item.
                return EmojiCatalogItemData("unknown", JsonReader(InputStreamReader(context.assets.open("emoji/Smileys & People.json"))).use { reader -> gson.fromJson<Array<Unicode>>(reader, Array<Unicode>::class.java) }.map {
                    UnicodeEmojiPageItemData(it)
                }.toTypedArray<EmojiPageItemData>())
            }
        },
        object: Getter<EmojiCatalogItemData> {
            override fun get(): EmojiCatalogItemData {
                // This loader has the same shape as the one above; only the asset path differs,
                // and the same holds through the flags group.
                return EmojiCatalogItemData("unknown", JsonReader(InputStreamReader(context.assets.open("emoji/Animals & Nature.json"))).use { reader -> gson.fromJson<Array<Unicode>>(reader, Array<Unicode>::class.java) }.map {
                    UnicodeEmojiPageItemData(it)
                }.toTypedArray<EmojiPageItemData>())
            }
        },
        object: Getter<EmojiCatalogItemData> {
            override fun get(): EmojiCatalogItemData {
                return EmojiCatalogItemData("unknown", JsonReader(InputStreamReader(context.assets.open("emoji/Food & Drink.json"))).use { reader -> gson.fromJson<Array<Unicode>>(reader, Array<Unicode>::class.java) }.map {
                    UnicodeEmojiPageItemData(it)
                }.toTypedArray<EmojiPageItemData>())
            }
        },
        object: Getter<EmojiCatalogItemData> {
            override fun get(): EmojiCatalogItemData {
                return EmojiCatalogItemData("unknown", JsonReader(InputStreamReader(context.assets.open("emoji/Travel & Places.json"))).use { reader -> gson.fromJson<Array<Unicode>>(reader, Array<Unicode>::class.java) }.map {
                    UnicodeEmojiPageItemData(it)
                }.toTypedArray<EmojiPageItemData>())
            }
        },
        object: Getter<EmojiCatalogItemData> {
            override fun get(): EmojiCatalogItemData {
                return EmojiCatalogItemData("unknown", JsonReader(InputStreamReader(context.assets.open("emoji/Activities.json"))).use { reader -> gson.fromJson<Array<Unicode>>(reader, Array<Unicode>::class.java) }.map {
                    UnicodeEmojiPageItemData(it)
                }.toTypedArray<EmojiPageItemData>())
            }
        },
        object: Getter<EmojiCatalogItemData> {
            override fun get(): EmojiCatalogItemData {
                return EmojiCatalogItemData("unknown", JsonReader(InputStreamReader(context.assets.open("emoji/Objects.json"))).use { reader -> gson.fromJson<Array<Unicode>>(reader, Array<Unicode>::class.java) }.map {
                    UnicodeEmojiPageItemData(it)
                }.toTypedArray<EmojiPageItemData>())
            }
        },
        object: Getter<EmojiCatalogItemData> {
            override fun get(): EmojiCatalogItemData {
                return EmojiCatalogItemData("unknown", JsonReader(InputStreamReader(context.assets.open("emoji/Symbols.json"))).use { reader -> gson.fromJson<Array<Unicode>>(reader, Array<Unicode>::class.java) }.map {
                    UnicodeEmojiPageItemData(it)
                }.toTypedArray<EmojiPageItemData>())
            }
        },
        object: Getter<EmojiCatalogItemData> {
            override fun get(): EmojiCatalogItemData {
                // This is the last group, so its position is the list size minus one, here 9.
                return EmojiCatalogItemData("unknown", JsonReader(InputStreamReader(context.assets.open("emoji/Flags.json"))).use { reader -> gson.fromJson<Array<Unicode>>(reader, Array<Unicode>::class.java) }.map {
                    UnicodeEmojiPageItemData(it)
                }.toTypedArray<EmojiPageItemData>())
            }
        }
    )

    /**
     * Counts the loaders without running any of them, so no asset is read.
     */
    override fun getCount(): Int {
        return itemList.size
    }

    /**
     * position must lie in 0 until getCount(), or the list throws IndexOutOfBoundsException. Each
     * call parses the asset again and returns a new object.
     */
    override fun getItem(position: Int): EmojiCatalogItemData {
        return itemList[position].get()
    }
}
