/*
 * Shifts hues with a fixed colour matrix built from the cosine and sine of a fixed angle, with no
 * offsets and alpha left as it is.
 */
package transformation

import android.graphics.ColorMatrix
import java.security.MessageDigest
import com.bumptech.glide.load.Key

class HueRotateTransformation : ColorMatrixTransformation() {

    companion object {}

    override fun updateDigest(messageDigest: MessageDigest) {
        messageDigest.update("mobi.cylerix.photoweather.glide.GoogleSampleTransformation".toByteArray(Key.CHARSET))
    }

    override fun createColorMatrix(): ColorMatrix {
        // Math.cos and Math.sin take radians, so 1.0 is about 57.3 degrees: cosine ≈ 0.540 and
        // sine ≈ 0.841.
        val hue = 1.0
        val cosine = Math.cos(hue).toFloat().toDouble()
        val sine = Math.sin(hue).toFloat().toDouble()
        // The coefficients are built around the luma weights 0.299, 0.587 and 0.114; with cosine 1
        // and sine 0 the first row becomes 1, 0, 0.
        return ColorMatrix(
                floatArrayOf(
                        (0.168 * sine + (0.701 * cosine + 0.299)).toFloat(), (0.33 * sine + (0.587 - cosine * 0.587)).toFloat(), (0.114 - cosine * 0.114 - 0.497 * sine).toFloat(), 0.0f, 0.0f
                        , (0.299 - cosine * 0.299 - 0.328 * sine).toFloat(), (0.035 * sine + (0.413 * cosine + 0.587)).toFloat(), (0.292 * sine + (0.114 - cosine * 0.114)).toFloat(), 0.0f, 0.0f
                        , (1.25 * sine + (0.299 - 0.3 * cosine)).toFloat(), (0.587 - 0.588 * cosine - 1.05 * sine).toFloat(), (cosine * 0.886 + 0.114 - sine * 0.203).toFloat(), 0.0f, 0.0f
                        , 0.0f, 0.0f, 0.0f, 1.0f, 0.0f
                ))
    }
}
