/*
 * Tints the loaded image by drawing it into a new pooled bitmap of the same size through a
 * multiply colour filter with colorFilterColor.
 */
package transformation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import java.security.MessageDigest
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import filter.ImageFilter

class ColorFilterTransformation(val colorFilterColor: Int) : ImageFilter() {

    companion object {}

    override fun updateDigest(messageDigest: MessageDigest) {
        // The colour is part of the cache key, so each tint colour is cached separately.
        messageDigest.update("mobi.cylerix.photoweather.glide.ColorFilterTransformation$colorFilterColor"
            .toByteArray(Key.CHARSET))
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        // Bitmap.config can be null for some bitmaps, in which case ARGB_8888 is used.
        val bitmap = pool[toTransform.width, toTransform.height, toTransform.config ?: Bitmap.Config.ARGB_8888]
        bitmap.density = toTransform.density
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        // MULTIPLY scales each channel by the colour's matching channel over 255: a grey of 0x80
        // roughly halves every channel.
        paint.colorFilter = PorterDuffColorFilter(colorFilterColor, PorterDuff.Mode.MULTIPLY)
        canvas.drawBitmap(toTransform, 0f, 0f, paint)
        return bitmap
    }
}
