/*
 * Wraps a catalog entry's raw attributes as a raw-image sticker item.
 */
package app.sticker

import stickers.StickerItemData

data class RawImageItemData(val attributeMap: Map<String, Any?>) : StickerItemData
