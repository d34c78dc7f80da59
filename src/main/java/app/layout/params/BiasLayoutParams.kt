/*
 * Parses a child's bias, scale, percentage and alignment attributes from XML into fields on top of
 * the standard frame layout parameters. All of it happens in the constructor, which recycles the
 * attribute array when done. The aspect ratio is read as a plain float. Each scale is clamped
 * against a minimum that is read just before it.
 */
package app.layout.params

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import styleables.LayoutStyleables
import utils.MathUtils

class BiasLayoutParams(context: Context, attrs: AttributeSet?) : FrameLayout.LayoutParams(context, attrs) {

    var widthPercent = -1.0f
    var heightPercent = -1.0f
    var maxHeightPercent = -1.0f
    var maxWidthPercent = -1.0f
    var horizontalBias = 0.5f
    var verticalBias = 0.5f
    var widthScale = 1.0f
    var heightScale = 1.0f
    var aspectRatio = -1.0f
    var alignTopId = -1
    var alignEndId = -1
    var alignLeftId = -1
    var alignStartId = -1
    var alignRightId = -1
    var alignBottomId = -1
    /**
     * The minimum scales default to 0 and are clamped to -1..1, and they then serve as the lower
     * bound for widthScale and heightScale.
     */
    var minWidthScale = 0.0f
    var minHeightScale = 0.0f

    init {

        val array = context.obtainStyledAttributes(attrs, LayoutStyleables.biasLayoutParams)
        if (array.hasValue(13)) {
            this.widthPercent = MathUtils.clamp(Math.abs(array.getFloat(13, -1.0f)), 0.0f, Float.MAX_VALUE)
        }
        if (array.hasValue(4)) {
            this.heightPercent = MathUtils.clamp(Math.abs(array.getFloat(4, -1.0f)), 0.0f, Float.MAX_VALUE)
        }
        if (array.hasValue(6)) {
            this.maxHeightPercent = MathUtils.clamp(Math.abs(array.getFloat(6, 0.0f)), 0.0f, Float.MAX_VALUE)
        }
        if (array.hasValue(11)) {
            this.maxWidthPercent = MathUtils.clamp(Math.abs(array.getFloat(11, 0.0f)), 0.0f, Float.MAX_VALUE)
        }
        // Bias is read as an absolute value and clamped to 0..1, so -0.25 becomes 0.25, and a
        // missing attribute gives 0.5.
        this.horizontalBias = MathUtils.clamp(Math.abs(array.getFloat(5, 0.5f)), 0.0f, 1.0f)
        this.verticalBias = MathUtils.clamp(Math.abs(array.getFloat(10, 0.5f)), 0.0f, 1.0f)
        // The minimums must be read before the scales because they become the lower clamp bound. A
        // minWidthScale of 0.8 with a widthScale attribute of 0.5 yields 0.8, and a widthScale of
        // 2.5 yields 2.0.
        this.minWidthScale = MathUtils.clamp(array.getFloat(14, this.minWidthScale), -1.0f, 1.0f)
        this.minHeightScale = MathUtils.clamp(array.getFloat(16, this.minHeightScale), -1.0f, 1.0f)
        this.widthScale = MathUtils.clamp(array.getFloat(15, 1.0f), this.minWidthScale, 2.0f)
        this.heightScale = MathUtils.clamp(array.getFloat(0, 1.0f), this.minHeightScale, 2.0f)
        // Alignment ids are -1 when the attribute is missing.
        this.alignLeftId = array.getResourceId(7, -1)
        this.alignStartId = array.getResourceId(9, -1)
        this.alignRightId = array.getResourceId(8, -1)
        this.alignBottomId = array.getResourceId(1, -1)
        // The ratio is stored unchecked, -1 means absent, and zero or negative values from XML are
        // kept as written.
        this.aspectRatio = array.getFloat(2, -1.0f)
        this.alignTopId = array.getResourceId(12, -1)
        this.alignEndId = array.getResourceId(3, -1)
        array.recycle()
    }
}
