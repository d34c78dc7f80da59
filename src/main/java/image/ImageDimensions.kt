package image

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri

object ImageDimensions {
    /** Width and height of the image at [uri], read from its header (-1 each when it can't be read). */
    @JvmStatic
    fun getSize(context: Context, uri: Uri): Pair<Int, Int> {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        return Pair(options.outWidth, options.outHeight)
    }
}
