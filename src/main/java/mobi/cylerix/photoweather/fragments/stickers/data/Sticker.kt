/*
 * Serializable base state shared by every sticker: rotation, layout resource, placement biases,
 * scale and string attributes.
 */
package mobi.cylerix.photoweather.fragments.stickers.data

import androidx.annotation.LayoutRes

import java.io.Serializable
import java.util.LinkedHashMap

import mobi.cylerix.commonjava.math.Vector2

open class Sticker : Serializable {
    var rotation = 0F
    @LayoutRes
    var layoutId = -1
    var horizontalBias = 0.5F
    var verticalBias = 0.5F
    var scale = Vector2(1F, 1F)
    /**
     * LinkedHashMap keeps attributes in insertion order.
     */
    var attributes: MutableMap<String, String> = LinkedHashMap<String, String>()
}
