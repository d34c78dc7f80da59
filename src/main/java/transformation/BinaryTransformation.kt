/*
 * Turns an image into pure black and white through a colour matrix. It first removes saturation so
 * every channel holds the same grey level, then multiplies by 255 and shifts so each channel clips
 * to 0 or 255.
 */
package transformation

import android.graphics.ColorMatrix
import java.security.MessageDigest
import com.bumptech.glide.load.Key

class BinaryTransformation : ColorMatrixTransformation() {

    companion object {}

    override fun updateDigest(messageDigest: MessageDigest) {
        // The fixed string is this transformation's contribution to the cache key.
        messageDigest.update("mobi.cylerix.photoweather.glide.BinaryTransformation".toByteArray(Key.CHARSET))
    }

    override fun createColorMatrix(): ColorMatrix {
        val threshold = ColorMatrix()
        threshold.setSaturation(0.0f)

        // Stretch each channel around the mid-grey threshold so values clip to black or white
        val scale = 255F
        // For an opaque pixel the alpha column adds 255, so grey 128 gives 255·128 + 255 − 32640 =
        // 255 (white) and grey 127 gives 0 (black).
        val translate = -128f * scale
        val stretch = ColorMatrix(floatArrayOf(
                scale, 0F, 0f, 1F, translate,
                0F, scale, 0f, 1F, translate,
                0F, 0F, scale, 1F, translate,
                0.00f, 0f, 0f, 1F, 0f
        ))

        // postConcat applies the stretch after the desaturation.
        threshold.postConcat(stretch)
        return threshold
    }
}
