/*
 * Gives an image a warm, sepia-like tone with a colour matrix. It removes saturation and then
 * scales blue to 80 percent, so a grey of 200 becomes (200, 200, 160).
 */
package transformation

import android.graphics.ColorMatrix
import java.security.MessageDigest
import com.bumptech.glide.load.Key

class SepiaTransformation : ColorMatrixTransformation() {

    companion object {}

    override fun updateDigest(messageDigest: MessageDigest) {
        messageDigest.update("mobi.cylerix.photoweather.glide.SepiaTransformation".toByteArray(Key.CHARSET))
    }

    override fun createColorMatrix(): ColorMatrix {
        val sepia = ColorMatrix()
        sepia.setSaturation(0.0f)

        val blueScale = ColorMatrix()
        blueScale.setScale(1f, 1f, 0.8f, 1.0f)

        // postConcat applies the blue scale after the desaturation.
        sepia.postConcat(blueScale)
        return sepia
    }
}
