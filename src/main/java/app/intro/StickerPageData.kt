/*
 * Holds one sticker tab's name, its items and a suggested item width, and is Serializable so it
 * can be passed as a whole; equality and hashing compare the item array by content.
 */
package app.intro

import java.io.Serializable
import stickers.StickerItemData

data class StickerPageData(
    val tabName: String,
    val stickerItemDataArray: Array<StickerItemData>,
    val suggestedItemWidth: Int
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as StickerPageData

        if (tabName != other.tabName) return false
        if (!stickerItemDataArray.contentEquals(other.stickerItemDataArray)) return false
        return suggestedItemWidth == other.suggestedItemWidth
    }

    override fun hashCode(): Int {
        var result = tabName.hashCode()
        // contentHashCode matches the contentEquals check in equals, so pages with equal items
        // hash alike.
        result = 31 * result + stickerItemDataArray.contentHashCode()
        result = 31 * result + suggestedItemWidth
        return result
    }
}
