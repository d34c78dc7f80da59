/*
 * Named group with a drawable, whose sticker template list can change but never be reassigned.
 */
package mobi.cylerix.photoweather.fragments.stickers.data

import androidx.annotation.DrawableRes

import java.util.ArrayList

class TemplateGroup {
    @DrawableRes
    var drawableId = -1
    var name = ""
    val templateList: MutableList<Sticker> = ArrayList<Sticker>()
}
