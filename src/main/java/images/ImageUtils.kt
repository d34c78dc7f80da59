package images

import android.graphics.Bitmap
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop

object ImageUtils {
    /** The transformation the social images load with: they fill their view. */
    @JvmStatic
    fun imageTransformation(): Transformation<Bitmap> = CenterCrop()
}
