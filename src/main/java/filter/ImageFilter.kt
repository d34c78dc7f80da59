package filter

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * A Glide bitmap transformation of the editor's filter chains; each filter names itself in
 * updateDigest, which keys Glide's disk cache.
 */
abstract class ImageFilter : BitmapTransformation() {

    abstract fun updateDigest(messageDigest: MessageDigest)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) = updateDigest(messageDigest)
}
