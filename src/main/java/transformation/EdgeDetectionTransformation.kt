/*
 * Finds edges by convolving the image with a 3x3 kernel through the RenderScript Toolkit, after
 * redrawing it into a pooled ARGB_8888 bitmap when needed. It returns the result as a mutable
 * RGB_565 copy.
 */
package transformation

import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.android.renderscript.Toolkit
import java.security.MessageDigest
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import filter.ImageFilter

class EdgeDetectionTransformation : ImageFilter() {

    companion object {
        /**
         * Row-major 3x3 weights that sum to zero: a flat area of value v gives 8v − 8v = 0, so
         * only changes in brightness stay bright.
         */
        val edgeKernel = floatArrayOf(
            -1f, -1f, -1f, -1f, 8f, -1f, -1f, -1f, -1f
        )
    }

    override fun updateDigest(messageDigest: MessageDigest) {
        messageDigest.update("mobi.cylerix.photoweather.glide.Convolve3x3EdgeDetectionTransformation"
                .toByteArray(Key.CHARSET))
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        var bitmap = toTransform
        if (toTransform.config != Bitmap.Config.ARGB_8888) {
            bitmap = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
            bitmap.density = toTransform.density
            val canvas = Canvas(bitmap)
            canvas.drawBitmap(toTransform, 0f, 0f, null)
        }

        val result = Toolkit.convolve(bitmap, edgeKernel)
        // RGB_565 has no alpha channel, so the returned bitmap is fully opaque.
        return result.copy(Bitmap.Config.RGB_565, true)
    }


}
