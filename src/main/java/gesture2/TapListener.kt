package gesture2

import android.view.MotionEvent

/** Told of a double tap (onTouchDown) and of a confirmed single tap (onTouchUp) on the overlay. */
interface TapListener {
    fun onTouchDown(e: MotionEvent) {}
    fun onTouchUp(e: MotionEvent) {}
}
