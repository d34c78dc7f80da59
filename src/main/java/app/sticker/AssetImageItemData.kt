/*
 * Wraps a catalog entry's raw attributes as an asset-image sticker item.
 */
package app.sticker

import stickers.StickerItemData

data class AssetImageItemData(val attributeMap: Map<String, Any?>) : StickerItemData
