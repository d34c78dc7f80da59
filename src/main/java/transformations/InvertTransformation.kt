/*
 * Colour-inverting filter built on the colour-matrix base; its digest is a fixed string, so every
 * instance shares one cache key.
 */
package transformations

import android.graphics.ColorMatrix
import com.bumptech.glide.load.Key
import java.security.MessageDigest
import transformation.ColorMatrixTransformation

class InvertTransformation : ColorMatrixTransformation() {

    /**
     * No parameters go into the key, since the matrix never changes.
     */
    override fun updateDigest(messageDigest: MessageDigest) {
        messageDigest.update("mobi.cylerix.photoweather.glide.InvertTransformation".toByteArray(Key.CHARSET))
    }

    /** Each colour channel c becomes 255 - c; alpha stays. */
    override fun createColorMatrix() = ColorMatrix(floatArrayOf(
        -1f, 0f, 0f, 0f, 255f,
        0f, -1f, 0f, 0f, 255f,
        0f, 0f, -1f, 0f, 255f,
        0f, 0f, 0f, 1f, 0f
    ))
}
