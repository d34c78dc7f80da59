/*
 * Holds one tab's name and page items; Serializable, so it can go into a Bundle or intent.
 */
package mobi.cylerix.photoweather.fragments.stickers.catalog

import java.io.Serializable

import mobi.cylerix.photoweather.fragments.stickers.pages.EmojiPageItemData

data class EmojiCatalogItemData(val tabName: String, val emojiPageDataArray: Array<EmojiPageItemData>) : Serializable
