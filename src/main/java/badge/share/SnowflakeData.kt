/*
 * Pairs a rectangle with the paint used to draw it.
 */
package badge.share

import android.graphics.Paint
import android.graphics.RectF

data class SnowflakeData(val bounds: RectF, val paint: Paint)
