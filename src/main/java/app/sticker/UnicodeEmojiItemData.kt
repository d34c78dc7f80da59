/*
 * Wraps one decoded Unicode emoji value as a sticker item.
 */
package app.sticker

import mobi.cylerix.commonjava.text.Unicode
import stickers.StickerItemData

data class UnicodeEmojiItemData(val unicode: Unicode) : StickerItemData
