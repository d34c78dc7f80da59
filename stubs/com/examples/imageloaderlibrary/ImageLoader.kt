// Stand-in for the image loader library (com.examples.imageloaderlibrary, not served): loads and shows images, handing
// the display on to Glide.
package com.examples.imageloaderlibrary

import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.examples.imageloaderlibrary.imagesource.ImageSource
import com.examples.imageloaderlibrary.listener.SimpleImageLoadingListener
import com.examples.imageloaderlibrary.task.ImageLoadingOptions
import com.examples.imageloaderlibrary.task.LoadImageTask

class ImageLoader private constructor() {

    /** A load of [source] that hands the image to [listener]; it starts with execute(). */
    fun load(source: ImageSource, options: ImageLoadingOptions, listener: SimpleImageLoadingListener) =
        LoadImageTask(source, options, listener)

    /** Shows [source] in [imageView] as [options] say: the placeholder first, then the image with its filters. */
    fun display(source: ImageSource, options: ImageLoadingOptions, imageView: ImageView, resources: Resources) {
        var request = RequestOptions().format(if (options.config == android.graphics.Bitmap.Config.RGB_565) DecodeFormat.PREFER_RGB_565 else DecodeFormat.PREFER_ARGB_8888)
            .skipMemoryCache(options.skipMemoryCache)
        if (options.skipDiskCache) request = request.diskCacheStrategy(DiskCacheStrategy.NONE)
        options.targetSize?.let { request = request.override(it.width, it.height) }
        options.placeHolder?.let { request = request.placeholder(BitmapDrawable(resources, it)) }
        if (options.postTransform.isNotEmpty()) request = request.transform(MultiTransformation(*options.postTransform))
        Glide.with(imageView).asBitmap().load(source.model).apply(request).into(imageView)
    }

    companion object {
        private val instance = ImageLoader()

        @JvmStatic
        fun getInstance() = instance
    }
}
