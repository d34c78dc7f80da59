// Stand-in for the image loader library's listener (com.examples.imageloaderlibrary, not served).
package com.examples.imageloaderlibrary.listener

import android.graphics.Bitmap

/** Told on the main thread when a load ends with its image. */
open class SimpleImageLoadingListener {
    open fun onLoadingComplete(loadedImage: Bitmap) {}
}
