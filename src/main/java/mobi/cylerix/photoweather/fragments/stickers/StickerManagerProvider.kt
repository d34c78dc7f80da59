/*
 * Gives any holder of the implementer access to a StickerManager.
 */
package mobi.cylerix.photoweather.fragments.stickers

interface StickerManagerProvider {
    fun getStickerManager(): StickerManager
}
