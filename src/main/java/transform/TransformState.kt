package transform

import mobi.cylerix.commonjava.math.Vector2
import mobi.cylerix.commonjava.math.Vector3

/** The position, turn (z, in degrees) and scale that a sticker gesture gives the selected sticker. */
class TransformState {
    val translation = Vector2()
    val rotation = Vector3()
    val scale = Vector2(1f, 1f)
}
