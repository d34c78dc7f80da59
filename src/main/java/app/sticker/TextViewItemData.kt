/*
 * Wraps a catalog entry's raw attributes as a text sticker item.
 */
package app.sticker

import stickers.StickerItemData

data class TextViewItemData(val attributes: Map<String, Any?>) : StickerItemData
