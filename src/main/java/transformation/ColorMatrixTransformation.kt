/*
 * Base class for filters defined by one colour matrix: transform draws the source bitmap once,
 * through a paint carrying the subclass's matrix, into a same-size ARGB_8888 bitmap taken from the
 * pool.
 */
package transformation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import filter.ImageFilter

/**
 * Draws the input through the colour matrix that the subclass makes.
 */
abstract class ColorMatrixTransformation : ImageFilter() {

    /**
     * Called on every transform, so a subclass may build a new matrix each time.
     */
    abstract fun createColorMatrix(): ColorMatrix

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = pool[toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888]
        // Copying the density keeps the result at the source's displayed size.
        bitmap.density = toTransform.density
        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(createColorMatrix())
        Canvas(bitmap).drawBitmap(toTransform, 0f, 0f, paint)
        return bitmap
    }
}
