package transformations

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import filter.ImageFilter
import java.security.MessageDigest

/**
 * Maps each pixel through a colour lookup image laid out as an 8x8 grid of tiles: blue picks
 * the tile, red and green the place in it. The image may be of any size.
 */
class LookupTableTransformation(val name: String, val lookup: Bitmap) : ImageFilter() {

    override fun updateDigest(messageDigest: MessageDigest) {
        messageDigest.update("mobi.cylerix.photoweather.glide.LookupTableTransformation$name".toByteArray(Key.CHARSET))
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val pixels = IntArray(width * height)
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height)
        val tileWidth = lookup.width / 8f
        val tileHeight = lookup.height / 8f
        for (i in pixels.indices) {
            val c = pixels[i]
            val tile = (c and 0xff) * 63 / 255
            val x = (tile % 8) * tileWidth + ((c shr 16) and 0xff) / 255f * (tileWidth - 1)
            val y = (tile / 8) * tileHeight + ((c shr 8) and 0xff) / 255f * (tileHeight - 1)
            val mapped = lookup.getPixel(x.toInt(), y.toInt())
            pixels[i] = (c and 0xff000000.toInt()) or (mapped and 0xffffff)
        }
        val bitmap = pool[width, height, Bitmap.Config.ARGB_8888]
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }
}
