/*
 * Scores a size by how far its short-side-to-long-side ratio is from a target, whatever its
 * orientation: 1920x1080 against 0.5 gives 0.0625.
 */
package app.video

import android.util.Size
import kotlin.math.abs

class AspectRatioDistance(private val targetRatio: Float) : (Size) -> Float {
    override fun invoke(size: Size): Float {
        val ratio = if (size.width < size.height) {
            size.width.toFloat() / size.height
        } else {
            size.height.toFloat() / size.width
        }
        return abs(targetRatio - ratio)
    }
}
