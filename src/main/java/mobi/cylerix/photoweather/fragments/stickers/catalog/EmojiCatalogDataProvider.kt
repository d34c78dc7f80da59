/*
 * Supplies the number of catalog tabs and the data for each tab position.
 */
package mobi.cylerix.photoweather.fragments.stickers.catalog

interface EmojiCatalogDataProvider {

    fun getCount(): Int

    fun getItem(position: Int): EmojiCatalogItemData
}
