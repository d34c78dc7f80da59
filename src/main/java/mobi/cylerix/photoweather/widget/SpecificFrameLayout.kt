/*
 * Measures and places exactly two children: the first keeps a proportion set by its layout params,
 * and the second fills what is left. The orientation attribute picks side by side (0) or stacked
 * (1). Any other value measures and places neither child. onMeasure sizes both children, and
 * onLayout then centres the first across the other axis and puts the second after it.
 */
package mobi.cylerix.photoweather.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import mobi.cylerix.photoweather.R

class SpecificFrameLayout(
	context: Context,
	attrs: AttributeSet?) : FrameLayout(context, attrs, 0) {

	// 0 places the two children side by side, 1 stacks them
	var orientation = -1

	init {
		context.obtainStyledAttributes(attrs, R.styleable.SpecificFrameLayout).run {
			// Index 0 is the layout's only read attribute; when it is unset, orientation stays -1.
			orientation = getInt(0, orientation)
			recycle()
		}
	}

	override fun checkLayoutParams(p: ViewGroup.LayoutParams?) = p is LayoutParams

	override fun generateDefaultLayoutParams(): FrameLayout.LayoutParams = LayoutParams(context, null)

	override fun generateLayoutParams(attrs: AttributeSet?): FrameLayout.LayoutParams = LayoutParams(context, attrs)

	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
		val childA = getChildAt(0)
		val childB = getChildAt(1)

		when (orientation) {
			0 -> {
				// Centres the first child vertically, e.g. top 0, bottom 600 and height 480 give
				// childTop 60.
				val childTop = (top + (bottom - top - childA.measuredHeight) * .5f).toInt()
				childA.layout(left, childTop, left + childA.measuredWidth, childTop + childA.measuredHeight)
				childB.layout(childA.measuredWidth, top, childA.measuredWidth + childB.measuredWidth, bottom)
			}
			1 -> {
				val childLeft = (left + (right - left - childA.measuredWidth) * .5f).toInt()
				childA.layout(childLeft, top, childLeft + childA.measuredWidth, top + childA.measuredHeight)
				childB.layout(left, childA.measuredHeight, left + childB.measuredWidth, bottom)
			}
		}
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		val widthSize = MeasureSpec.getSize(widthMeasureSpec)
		val heightSize = MeasureSpec.getSize(heightMeasureSpec)

		val childA = getChildAt(0)
		// The cast holds because checkLayoutParams makes the framework build this class's
		// LayoutParams for every child.
		val lpA = childA.layoutParams as LayoutParams
		val childB = getChildAt(1)
		val lpB = childB.layoutParams as LayoutParams

		when (orientation) {
			0 -> {
				// Height is width times aspectRatio. Example: width 1000, fixedSize 200, ratio
				// 0.75 gives 800x600; if height is only 480, it becomes 640x480 and the second
				// child gets 360.
				val aspect = 1f / lpA.aspectRatio
				var childWidth = widthSize - lpB.fixedSize

				var childHeight = childWidth / aspect
				if (childHeight > heightSize) {
					childHeight = heightSize.toFloat()
					childWidth = childHeight * aspect
				}

				childA.measure(
					MeasureSpec.makeMeasureSpec(childWidth.toInt(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(childHeight.toInt(), MeasureSpec.EXACTLY))

				childB.measure(
					MeasureSpec.makeMeasureSpec((widthSize - childWidth).toInt(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY))
			}
			1 -> {
				var childWidth = widthSize.toFloat()

				var childHeight = heightSize - lpB.fixedSize

				val aspect = lpA.aspectRatio

				// Here height is width divided by aspectRatio. Example: 600x1000, fixedSize 300:
				// 800 exceeds 700, so the first child is 525x700 and the second is 300 high.
				val newHeight = childWidth / aspect
				if (newHeight > childHeight) {
					childWidth = childHeight * aspect
				} else {
					childHeight = newHeight
				}

				childA.measure(
					MeasureSpec.makeMeasureSpec(childWidth.toInt(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(childHeight.toInt(), MeasureSpec.EXACTLY))

				childB.measure(
					MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec((heightSize - childHeight).toInt(), MeasureSpec.EXACTLY))
			}
		}

		setMeasuredDimension(widthSize, heightSize)
	}

	class LayoutParams(context: Context, attrs: AttributeSet?) : FrameLayout.LayoutParams(context, attrs) {

		@JvmField
		var aspectRatio = 3 / 4f
		@JvmField
		var fixedSize = 0f

		init {
			context.obtainStyledAttributes(attrs, R.styleable.SpecificFrameLayout_Layout).run {
				fixedSize = getDimension(0, fixedSize)
				recycle()
			}
		}
	}
}
