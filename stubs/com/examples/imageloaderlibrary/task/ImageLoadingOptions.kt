// Stand-in for the image loader library's load options and task (com.examples.imageloaderlibrary, not served).
package com.examples.imageloaderlibrary.task

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.bumptech.glide.load.Transformation
import com.examples.imageloaderlibrary.imagesource.ImageSource
import com.examples.imageloaderlibrary.listener.SimpleImageLoadingListener
import com.examples.imageloaderlibrary.util.ImageSize
import java.util.concurrent.Executors
import kotlin.math.min

/** How an image is loaded: the size it fits, its pixel format, a placeholder and the filters applied after decoding. */
class ImageLoadingOptions private constructor(builder: Builder) {
    val targetSize = builder.targetSize
    val config = builder.config
    val placeHolder = builder.placeHolder
    val postTransform = builder.postTransform
    val skipMemoryCache = builder.skipMemoryCache
    val skipDiskCache = builder.skipDiskCache

    class Builder {
        var targetSize: ImageSize? = null
        var config = Bitmap.Config.ARGB_8888
        var placeHolder: Bitmap? = null
        var postTransform: Array<out Transformation<Bitmap>> = emptyArray()
        var skipMemoryCache = false
        var skipDiskCache = false

        fun targetSize(size: ImageSize) = apply { targetSize = size }
        fun config(config: Bitmap.Config) = apply { this.config = config }
        fun placeHolder(bitmap: Bitmap) = apply { placeHolder = bitmap }
        fun postTransform(vararg transformations: Transformation<Bitmap>) = apply { postTransform = transformations }
        fun skipMemoryCache() = apply { skipMemoryCache = true }
        fun skipDiskCache() = apply { skipDiskCache = true }
        fun build() = ImageLoadingOptions(this)
    }
}

/** One load: decodes the source on a worker thread, fits it to the target size and hands it to the listener on the main thread. */
class LoadImageTask(val source: ImageSource, val options: ImageLoadingOptions, val listener: SimpleImageLoadingListener) {
    @Volatile private var cancelled = false

    fun execute() {
        executor.execute {
            val image = source.decode()?.let(::fit) ?: return@execute
            if (!cancelled) main.post { if (!cancelled) listener.onLoadingComplete(image) }
        }
    }

    fun cancel(mayInterrupt: Boolean) {
        cancelled = true
    }

    private fun fit(image: Bitmap): Bitmap {
        val size = options.targetSize
        val scale = if (size == null) 1f else min(1f, min(size.width / image.width.toFloat(), size.height / image.height.toFloat()))
        val scaled = if (scale < 1f) Bitmap.createScaledBitmap(image, (image.width * scale).toInt().coerceAtLeast(1), (image.height * scale).toInt().coerceAtLeast(1), true) else image
        return if (scaled.config == options.config) scaled else scaled.copy(options.config, false)
    }

    companion object {
        private val executor = Executors.newSingleThreadExecutor()
        private val main = Handler(Looper.getMainLooper())
    }
}
