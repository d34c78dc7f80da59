/*
 * Gives the target area minus a size's pixel count, which is negative once the size is larger.
 */
package app.video

import android.util.Size

class AreaDistance(private val targetArea: Int) : (Size) -> Int {
    override fun invoke(size: Size): Int = targetArea - size.width * size.height
}
