/*
 * Data-class emoji page item wrapping one Unicode value and compared through that value's
 * equality.
 */
package mobi.cylerix.photoweather.fragments.stickers.data

import mobi.cylerix.commonjava.text.Unicode
import mobi.cylerix.photoweather.fragments.stickers.pages.EmojiPageItemData

data class UnicodeEmojiPageItemData(val unicode: Unicode) : EmojiPageItemData
