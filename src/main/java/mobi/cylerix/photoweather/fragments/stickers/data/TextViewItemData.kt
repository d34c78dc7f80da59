/*
 * Data-class emoji page item whose equality compares its attribute map.
 */
package mobi.cylerix.photoweather.fragments.stickers.data

import mobi.cylerix.photoweather.fragments.stickers.pages.EmojiPageItemData

data class TextViewItemData(val attributes: Map<String, String>) : EmojiPageItemData
