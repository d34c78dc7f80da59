/*
 * Blurs the loaded image with the RenderScript Toolkit's default radius, first redrawing it into a
 * pooled ARGB_8888 bitmap when it has another config. The Toolkit returns a new bitmap, and that
 * bitmap is the result.
 */
package transformation

import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.android.renderscript.Toolkit
import java.security.MessageDigest
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import filter.ImageFilter

class BlurTransformation : ImageFilter() {

    companion object {}

    override fun updateDigest(messageDigest: MessageDigest) {
        messageDigest.update("mobi.cylerix.photoweather.glide.BlurTransformation1".toByteArray(Key.CHARSET))
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        var bitmap = toTransform
        if (toTransform.config != Bitmap.Config.ARGB_8888) {
            bitmap = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
            // Copying the density keeps the converted bitmap drawn at the same scale as the
            // source.
            bitmap.density = toTransform.density
            val canvas = Canvas(bitmap)
            canvas.drawBitmap(toTransform, 0f, 0f, null)
        }
        return Toolkit.blur(bitmap)
    }
}
