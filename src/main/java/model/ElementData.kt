package model

import java.io.Serializable

/** One sticker: its attributes (type, src, text, size…) and its centre as a fraction of the container. */
class ElementData : Serializable {
    var attributes = LinkedHashMap<String, Any>()
    var x = 0.5f
    var y = 0.5f
}
