/*
 * Computes a width and height that keep a host's aspect ratio inside the space the parent offers.
 * It also carries a helper that copies an HttpURLConnection's response headers into a Headers
 * object. measure reads the ratio and mode from the host and writes the result into measuredWidth
 * and measuredHeight. It returns without changing them when the host is not an AspectRatioHost,
 * which is the case for an instance built from a Context.
 */
package layout

import android.content.Context
import android.view.View
import android.view.ViewGroup
import collection.CollectionUtils
import http.Headers
import java.net.HttpURLConnection

/**
 * Helper class for measuring components with a given aspect ratio
 */
class AspectRatioMeasurer {

    /**
     * Holds either the application context or the host cast to ViewGroup, depending on the
     * constructor; measure only uses it when it is an AspectRatioHost.
     */
    val host: Any
    var measuredWidth: Double = 0.0
    var measuredHeight: Double = 0.0

    constructor(context: Context) {
        // Starts from 60 by 60; the other constructor leaves both sizes at 0.0.
        measuredWidth = 60.0
        measuredHeight = 60.0
        host = context.applicationContext
    }

    constructor(host: AspectRatioHost) {
        this.host = host as ViewGroup
    }

    companion object {

        @JvmStatic
        fun parseHeaders(connection: HttpURLConnection): Headers {
            val builder = Headers()
            val entries = connection.headerFields.entries
            for (entry in entries) {
                val name = entry.key
                // HttpURLConnection reports the status line under a null key, so only named
                // headers are copied.
                if (name != null) {
                    val value = entry.value
                    // A header with several values is stored once, its value list passed to
                    // joinToString with a comma separator.
                    builder.set(name, CollectionUtils.joinToString(value, ","))
                }
            }

            return builder
        }
    }

    fun measure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
        parent: ViewGroup,
        updateMeasured: Boolean
    ) {
        val host = host as? AspectRatioHost ?: return

        // The second measure mode sizes from the parent's current size, all others from the measure specs
        when (host.measureMode.ordinal) {
            1 -> {
                val parentWidth = parent.width
                val parentHeight = parent.height

                measuredWidth = parentWidth.toDouble()
                // Width fills the available width and height follows the ratio: with a width of
                // 1600 and a 16:9 ratio, height is 900.
                measuredHeight =
                    (parentWidth * host.aspectRatioHeight / host.aspectRatioWidth).toDouble()

                // When updateMeasured is set, a height that overflows is clamped and the width is
                // derived back from it: a height limit of 720 at 16:9 gives a width of 1280.
                if (updateMeasured && measuredHeight > parentHeight) {
                    measuredHeight = parentHeight.toDouble()
                    measuredWidth = (parentHeight * host.aspectRatioWidth / host.aspectRatioHeight).toDouble()
                }
            }
            0 -> {
                // Only the size part of each measure spec is used; its mode bits are ignored.
                val parentWidth = View.MeasureSpec.getSize(widthMeasureSpec)
                val parentHeight = View.MeasureSpec.getSize(heightMeasureSpec)

                measuredWidth = parentWidth.toDouble()
                measuredHeight =
                    (parentWidth * host.aspectRatioHeight / host.aspectRatioWidth).toDouble()

                if (updateMeasured && measuredHeight > parentHeight) {
                    measuredHeight = parentHeight.toDouble()
                    measuredWidth = (parentHeight * host.aspectRatioWidth / host.aspectRatioHeight).toDouble()
                }
            }
            else -> {
                val parentWidth = View.MeasureSpec.getSize(widthMeasureSpec)
                val parentHeight = View.MeasureSpec.getSize(heightMeasureSpec)

                measuredWidth = parentWidth.toDouble()
                measuredHeight =
                    (parentWidth * host.aspectRatioHeight / host.aspectRatioWidth).toDouble()

                if (updateMeasured && measuredHeight > parentHeight) {
                    measuredHeight = parentHeight.toDouble()
                    measuredWidth = (parentHeight * host.aspectRatioWidth / host.aspectRatioHeight).toDouble()
                }
            }
        }
    }
}
