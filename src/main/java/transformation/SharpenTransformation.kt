/*
 * Sharpens the image by convolving it with a 3x3 kernel through the RenderScript Toolkit, after
 * redrawing it into a pooled ARGB_8888 bitmap when its config differs. It returns the new bitmap
 * the Toolkit produces.
 */
package transformation

import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.android.renderscript.Toolkit
import java.security.MessageDigest
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import filter.ImageFilter

class SharpenTransformation : ImageFilter() {

    companion object {
        /**
         * The weights sum to one, so a flat area of value v stays 5v − 4v = v, while a pixel
         * brighter than its four neighbours is pushed further from them.
         */
        val sharpenKernel = floatArrayOf(
            0f, -1f, 0f, -1f, 5f, -1f, 0f, -1f, 0f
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

        // Unlike the edge filter, the result keeps the Toolkit's ARGB_8888 output with its alpha
        // channel.
        return Toolkit.convolve(bitmap, sharpenKernel)
    }

}
