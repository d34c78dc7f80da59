/*
 * Reads a child's layout attributes from XML into mutable fields on top of the standard frame
 * layout parameters, so a parent can read percentages, aspect ratio, anchors, edge constraints,
 * offsets and bias from each child. All the work happens once, in the constructor: it obtains the
 * styled attribute array, reads each value, normalizes it, stores it and then recycles the array.
 * A field whose attribute is absent keeps its initializer, and -1 marks an unset percentage,
 * ratio, offset, angle, mode or id.
 */
package app.layout.params

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import styleables.LayoutStyleables
import utils.MathUtils

class AspectLayoutParams(context: Context, attrs: AttributeSet?) : FrameLayout.LayoutParams(context, attrs) {

    /**
     * Percentages are stored as absolute values, so an XML value of -0.4 becomes 0.4, and -1 stays
     * only when the attribute is missing.
     */
    var widthPercent = -1.0f
    var heightPercent = -1.0f
    var maxHeightPercent = -1.0f
    var maxWidthPercent = -1.0f
    /**
     * Id fields hold view resource ids read with getResourceId, and -1 stands for no reference.
     */
    var widthReferenceId = -1
    var widthAnchorId = -1
    var heightAnchorId = -1
    var heightReferenceId = -1
    var aspectRatio = -1.0f
    var widthMultiplier = 1.0f
    var heightMultiplier = 1.0f
    /**
     * Offsets come from getDimension, so they are already converted to pixels for the current
     * display metrics.
     */
    var offsetX = -1.0f
    var offsetY = -1.0f
    var angle = -1.0f
    var mode = -1
    var leftToLeftId = -1
    var leftToRightId = -1
    var rightToRightId = -1
    var rightToLeftId = -1
    var topToTopId = -1
    var topToBottomId = -1
    var bottomToBottomId = -1
    var bottomToTopId = -1
    /**
     * Bias defaults to 0.5 and is forced into 0..1 after taking the absolute value, so -0.3
     * becomes 0.3 and 1.7 becomes 1.
     */
    var horizontalBias = 0.5f
    var verticalBias = 0.5f

    init {

        val array = context.obtainStyledAttributes(attrs, LayoutStyleables.aspectLayoutParams)
        // The hasValue guard keeps the -1 sentinel when the attribute is absent, instead of
        // storing a clamped default.
        if (array.hasValue(22)) {
            this.widthPercent = MathUtils.clamp(Math.abs(array.getFloat(22, -1.0f)), 0.0f, Float.MAX_VALUE)
        }
        if (array.hasValue(16)) {
            this.heightPercent = MathUtils.clamp(Math.abs(array.getFloat(16, -1.0f)), 0.0f, Float.MAX_VALUE)
        }
        if (array.hasValue(19)) {
            this.maxHeightPercent = MathUtils.clamp(Math.abs(array.getFloat(19, 0.0f)), 0.0f, Float.MAX_VALUE)
        }
        if (array.hasValue(20)) {
            this.maxWidthPercent = MathUtils.clamp(Math.abs(array.getFloat(20, 0.0f)), 0.0f, Float.MAX_VALUE)
        }
        if (array.hasValue(14)) {
            val string = array.getString(14)
            // Accepts either "width:height" or a single number; anything invalid or non-positive becomes 0
            string?.also { s ->
                val size = s.length
                // Worked examples: "16:9" gives 16/9, about 1.78, and "1.5" gives 1.5. ":9" has an
                // empty numerator and gives 0. "16:" has its colon at the last index, so the whole
                // string is parsed, the parse fails, and the result is 0.
                this.aspectRatio = if (size > 0) {
                    val indexOf = s.indexOf(':', 0)
                    if (indexOf >= 0 && indexOf < size - 1) {
                        val numerator = s.substring(0, indexOf)
                        val denominator = s.substring(indexOf + 1)
                        if (numerator.isNotEmpty() && denominator.isNotEmpty()) {
                            val ratio = try {
                                numerator.toFloat() / denominator.toFloat()
                            } catch (e: NumberFormatException) {
                                0.0f
                            }
                            ratio
                        } else {
                            0.0f
                        }
                    } else {
                        val whole = s.substring(0)
                        if (whole.isNotEmpty()) {
                            val value = try {
                                whole.toFloat()
                            } catch (e: NumberFormatException) {
                                0.0f
                            }
                            value
                        } else {
                            0.0f
                        }
                    }.let { parsed ->
                        if (parsed > 0.0f) parsed else 0.0f
                    }
                } else {
                    0.0f
                }
            }
        }
        // Multipliers are read without clamping and keep 1.0 when absent.
        this.widthMultiplier = array.getFloat(21, this.widthMultiplier)
        this.heightMultiplier = array.getFloat(15, this.heightMultiplier)
        this.widthReferenceId = array.getResourceId(24, this.widthReferenceId)
        this.widthAnchorId = array.getResourceId(23, this.widthAnchorId)
        this.heightAnchorId = array.getResourceId(17, this.heightAnchorId)
        this.heightReferenceId = array.getResourceId(18, this.heightReferenceId)
        this.offsetX = array.getDimension(2, this.offsetX)
        this.offsetY = array.getDimension(3, this.offsetY)
        this.angle = array.getFloat(5, this.angle)
        this.mode = array.getInt(4, this.mode)
        this.leftToLeftId = array.getResourceId(7, this.leftToLeftId)
        this.leftToRightId = array.getResourceId(8, this.leftToRightId)
        this.rightToRightId = array.getResourceId(10, this.rightToRightId)
        this.rightToLeftId = array.getResourceId(9, this.rightToLeftId)
        this.topToTopId = array.getResourceId(12, this.topToTopId)
        this.topToBottomId = array.getResourceId(11, this.topToBottomId)
        // Each of these reads passes the current field value as its default, so a missing
        // attribute leaves the initializer in place.
        this.bottomToBottomId = array.getResourceId(0, this.bottomToBottomId)
        this.bottomToTopId = array.getResourceId(1, this.bottomToTopId)
        this.horizontalBias = MathUtils.clamp(Math.abs(array.getFloat(6, this.horizontalBias)), 0.0f, 1.0f)
        this.verticalBias = MathUtils.clamp(Math.abs(array.getFloat(13, this.verticalBias)), 0.0f, 1.0f)
        // Recycling must come after the last read, because a TypedArray may not be used once it is
        // recycled.
        array.recycle()
    }
}
