/*
 * Data-class emoji page item naming an asset path and an integer width and height.
 */
package mobi.cylerix.photoweather.fragments.stickers.data

import mobi.cylerix.photoweather.fragments.stickers.pages.EmojiPageItemData

data class AssetEmojiPageItemData(val path: String, val width: Int, val height: Int) :
    EmojiPageItemData
