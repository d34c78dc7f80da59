/*
 * Emoji page item wrapping a string attribute map; as a plain class, it compares by identity.
 */
package mobi.cylerix.photoweather.fragments.stickers.data

import mobi.cylerix.photoweather.fragments.stickers.pages.EmojiPageItemData

class RawEmojiPageItemData(val attributeMap: Map<String, String>) : EmojiPageItemData {

}
