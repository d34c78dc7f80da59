package model

import java.io.Serializable
import mobi.cylerix.commonjava.math.Vector2

/** One sticker: its attributes (type, src, text, size…), its centre as a fraction of the container, its turn and scale. */
class ElementData : Serializable {
    var attributes = LinkedHashMap<String, Any>()
    var x = 0.5f
    var y = 0.5f
    var rotation = 0f
    var scale = Vector2(1f, 1f)
}
