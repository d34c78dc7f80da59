/*
 * Supplies the item count and per-position data an emoji page shows.
 */
package mobi.cylerix.photoweather.fragments.stickers.pages

interface EmojiPageDataProvider {
    val count: Int
    fun getItem(position: Int): EmojiPageItemData
}
