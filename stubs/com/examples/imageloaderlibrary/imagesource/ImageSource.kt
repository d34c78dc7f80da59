// Stand-in for the image loader library's image sources (com.examples.imageloaderlibrary, not served).
package com.examples.imageloaderlibrary.imagesource

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

/** Where an image comes from: [model] is what Glide loads, [decode] reads it here (off the main thread). */
abstract class ImageSource {
    abstract val model: Any
    abstract fun decode(): Bitmap?
}

/** A file, by its path or its file:// uri. */
class FileImageSource(val path: String) : ImageSource() {
    override val model: Any get() = path
    override fun decode(): Bitmap? = BitmapFactory.decodeFile(Uri.parse(path).path ?: path)
}

/** A bitmap in memory; [key] names it. */
class BitmapImageSource(val bitmap: Bitmap, val key: String) : ImageSource() {
    override val model: Any get() = bitmap
    override fun decode(): Bitmap? = bitmap
}

/** A content uri (the media store, a provider). */
class ContentResolverImageSource(val contentResolver: ContentResolver, val uri: Uri) : ImageSource() {
    override val model: Any get() = uri
    override fun decode(): Bitmap? = contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream)
}
