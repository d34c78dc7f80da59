// Stand-in for the rotate gesture detector of almeros' android-gesture-detectors (not served),
// under the name the code imports: how far the line between two fingers turned between events.
package detectors

import android.content.Context
import android.view.MotionEvent

class DragGestureDetector(context: Context, private val listener: SimpleListener) {
    open class SimpleListener {
        open fun onRotate(detector: DragGestureDetector) {}
    }

    private var lastAngle = Float.NaN
    private var delta = 0f

    /** Degrees the fingers turned since the last event, counter-clockwise positive. */
    fun rotationDelta() = delta

    fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.pointerCount < 2 || event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            lastAngle = Float.NaN
            return true
        }
        val angle = Math.toDegrees(Math.atan2((event.getY(0) - event.getY(1)).toDouble(), (event.getX(0) - event.getX(1)).toDouble())).toFloat()
        if (!lastAngle.isNaN() && event.actionMasked == MotionEvent.ACTION_MOVE) {
            delta = ((lastAngle - angle + 540f) % 360f) - 180f
            listener.onRotate(this)
        }
        lastAngle = angle
        return true
    }
}
