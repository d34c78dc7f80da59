/*
 * Holds position, rotation and scale, whose vector components gesture handlers change in place;
 * scale starts at the identity value 1.
 */
package mobi.cylerix.photoweather.fragments.stickers.touch

import java.io.Serializable

import mobi.cylerix.commonjava.math.Vector2
import mobi.cylerix.commonjava.math.Vector3

class Transform : Serializable {
    val position = Vector2(0f, 0f) // px
    val rotation = Vector3(0f, 0f, 0f) // degrees
    val scale = Vector2(1f, 1f)
}
