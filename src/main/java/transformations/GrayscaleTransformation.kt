/*
 * Grayscale filter built on the colour-matrix base, with a fixed cache key.
 */
package transformations

import android.graphics.ColorMatrix
import com.bumptech.glide.load.Key
import java.security.MessageDigest
import transformation.ColorMatrixTransformation

class GrayscaleTransformation : ColorMatrixTransformation() {

    override fun updateDigest(messageDigest: MessageDigest) {
        messageDigest.update("mobi.cylerix.photoweather.glide.GrayscaleTransformation".toByteArray(Key.CHARSET))
    }

    /**
     * Saturation 0 leaves each pixel's luminance as grey.
     */
    override fun createColorMatrix() = ColorMatrix().apply { setSaturation(0f) }
}
