/*
 * Sticker subtype carrying a date, set at construction time, and a text pattern.
 */
package mobi.cylerix.photoweather.fragments.stickers.data

import java.util.Date

class DateSticker : Sticker() {

    var date = Date()
    var pattern = "H:mm yyyy-M-d"
}
