/*
 * Multiplies the loaded image with a fixed bitmap using the RenderScript Toolkit. Both inputs are
 * first brought to ARGB_8888 and to the input's size, drawing through a pooled bitmap when a
 * conversion is needed. The blend writes into the resized copy of the fixed bitmap, which is what
 * gets returned.
 */
package transformation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.google.android.renderscript.BlendingMode
import com.google.android.renderscript.Toolkit
import java.security.MessageDigest
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import filter.ImageFilter

class BlendTransformation(val dstBitmap: Bitmap) : ImageFilter() {

    companion object {}

    override fun updateDigest(messageDigest: MessageDigest) {
        messageDigest.update("mobi.cylerix.photoweather.glide.BlendTransformation".toByteArray(Key.CHARSET))
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        var bitmap = toTransform
        // The Toolkit blend works on ARGB_8888 bitmaps, so any other config is redrawn into a
        // pooled ARGB_8888 bitmap first.
        if (toTransform.config != Bitmap.Config.ARGB_8888) {
            bitmap = pool[toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888]
            val canvas = Canvas(bitmap)
            canvas.drawBitmap(toTransform, 0f, 0f, null)
        }
        val blendBitmap: Bitmap
        if (dstBitmap.config != Bitmap.Config.ARGB_8888) {
            blendBitmap = pool[bitmap?.width!!, bitmap.height, Bitmap.Config.ARGB_8888]
            val canvas = Canvas(blendBitmap)
            // A null source rect plus the full destination rect scales the whole fixed bitmap to
            // the input's size.
            canvas.drawBitmap(dstBitmap, null, Rect(0, 0, bitmap?.width!!, bitmap.height), null)
        } else {
            blendBitmap = Bitmap.createScaledBitmap(dstBitmap, toTransform.width, toTransform.height, true)
        }
        // The result is written into blendBitmap, the second argument, while bitmap serves only as
        // the blend source.
        Toolkit.blend(BlendingMode.MULTIPLY, bitmap, blendBitmap)
        return blendBitmap
    }
}
