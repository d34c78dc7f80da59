/*
 * Sticker subtype holding text, empty by default, and a nullable provider string.
 */
package mobi.cylerix.photoweather.fragments.stickers.data

class TextSticker : Sticker() {

    var text = ""
    var provider: String? = null
}
