/*
 * Exposes one catalog entry's page item array to a page view. count is the array length, and
 * getItem indexes the array directly with no bounds check beyond the array's own.
 */
package mobi.cylerix.photoweather.fragments.stickers.impl

import mobi.cylerix.photoweather.fragments.stickers.catalog.EmojiCatalogItemData
import mobi.cylerix.photoweather.fragments.stickers.pages.EmojiPageDataProvider
import mobi.cylerix.photoweather.fragments.stickers.pages.EmojiPageItemData

class EmojiPageDataProviderImpl
constructor(data: EmojiCatalogItemData) : EmojiPageDataProvider {
    private val data = data

    override val count: Int
        get() = data.emojiPageDataArray.size

    override fun getItem(position: Int): EmojiPageItemData {
        return data.emojiPageDataArray[position]
    }
}
