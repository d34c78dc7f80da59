/*
 * Marker type for emoji page items; Serializable lets them go into a Bundle.
 */
package mobi.cylerix.photoweather.fragments.stickers.pages

import java.io.Serializable

interface EmojiPageItemData : Serializable
