package transformation

import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import filter.ImageFilter
import java.security.MessageDigest

/**
 * The editor's geometry step: rotates the photo by [rotation] degrees and scales it by
 * [scaleX] and [scaleY] (-1 mirrors that axis).
 */
class ColorAdjustment(val rotation: Float, val scaleX: Float, val scaleY: Float) : ImageFilter() {

    override fun updateDigest(messageDigest: MessageDigest) {
        messageDigest.update("mobi.cylerix.photoweather.glide.ColorAdjustment$rotation$scaleX$scaleY".toByteArray(Key.CHARSET))
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val matrix = Matrix()
        matrix.postScale(scaleX, scaleY)
        matrix.postRotate(rotation)
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, toTransform.height, matrix, true)
    }
}
