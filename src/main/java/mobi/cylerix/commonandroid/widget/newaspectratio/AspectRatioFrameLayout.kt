/*
 * Measurement works out a width and height from the ratio settings, and onMeasure forces both on
 * the FrameLayout as exact specs, so the children are measured inside that box. Each ratio
 * property stores its new value and calls requestLayout, so the next measure pass uses it. With no
 * settings changed, the ratio is 9 over 16 on the AUTO side with both factors at 1.
 */
package mobi.cylerix.commonandroid.widget.newaspectratio

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** A FrameLayout sized by [AspectRatioLayout]'s rules through [Measurement] (width over height, inside both sides by default). */
class AspectRatioFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), AspectRatioLayout {

    /**
     * Bound to this layout through init as soon as the field is created, before any measure pass
     * can run.
     */
    private val measurement = Measurement().also { it.init(this) }

    override var dimensionRatioSide = AspectRatioLayout.DimensionRatioSide.AUTO
        set(value) { field = value; requestLayout() }
    /**
     * 9f / 16f is 0.5625.
     */
    override var dimensionRatioValue = 9f / 16f
        set(value) { field = value; requestLayout() }
    override var dimensionRatioInverse = false
        set(value) { field = value; requestLayout() }
    override var widthFactor = 1f
        set(value) { field = value; requestLayout() }
    override var heightFactor = 1f
        set(value) { field = value; requestLayout() }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The result is read as an array: index 0 is the width and index 1 the height.
        val (width, height) = measurement.getMeasuredDimension(widthMeasureSpec, heightMeasureSpec).let { it[0] to it[1] }
        // EXACTLY specs make the FrameLayout take this size whatever the parent's specs allowed.
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
    }
}
