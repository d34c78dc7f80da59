// Stand-in for the image loader library's ImageSize (com.examples.imageloaderlibrary, not served).
package com.examples.imageloaderlibrary.util

/** The size, in pixels, that a loaded image is made to fit. */
class ImageSize(val width: Int, val height: Int)
