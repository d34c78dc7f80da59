package stickers

/**
 * One entry of a sticker catalog page: text, asset image, raw image or emoji item data.
 */
interface StickerItemData
