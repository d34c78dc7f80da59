// Stand-in for the move gesture detector of almeros' android-gesture-detectors (not served),
// under the name the code imports: the movement of the fingers' focus point between touch events.
package detectors

import android.content.Context
import android.graphics.PointF
import android.view.MotionEvent

class TransformGestureDetector(context: Context, private val listener: SimpleListener) {
    open class SimpleListener {
        open fun onTransformBegin() {}
        open fun onTransform(detector: TransformGestureDetector) {}
        open fun onTransformEnd() {}
    }

    /** The focus point's movement since the last event. */
    val focusDelta = PointF()
    private val last = PointF()
    private var inProgress = false

    fun onTouchEvent(event: MotionEvent): Boolean {
        val focus = focusOf(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                last.set(focus)
                inProgress = true
                listener.onTransformBegin()
            }
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> last.set(focus)
            MotionEvent.ACTION_MOVE -> if (inProgress) {
                focusDelta.set(focus.x - last.x, focus.y - last.y)
                last.set(focus)
                listener.onTransform(this)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (inProgress) {
                inProgress = false
                listener.onTransformEnd()
            }
        }
        return true
    }

    companion object {
        /** The mean of the pointers that stay down. */
        fun focusOf(event: MotionEvent): PointF {
            val leaving = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
            var x = 0f
            var y = 0f
            var count = 0
            for (i in 0 until event.pointerCount) {
                if (i == leaving) continue
                x += event.getX(i)
                y += event.getY(i)
                count++
            }
            return if (count == 0) PointF(event.x, event.y) else PointF(x / count, y / count)
        }
    }
}
