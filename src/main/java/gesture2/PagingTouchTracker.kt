package gesture2

import android.app.Activity
import android.view.MotionEvent
import android.view.ViewConfiguration
import app.camera.recording.DispatchHolder

class PagingTouchTracker(context: Activity) {
    var state: PagingState = PagingState.NONE
    private val TAG = PagingTouchTracker::class.java.simpleName

    var listener: DispatchHolder? = null

    var activePointerId = MotionEvent.INVALID_POINTER_ID

    /**
     * Also pushes NONE to the listener so its scroll axis is cleared together with the tracker.
     */
    fun reset() {
        activePointerId = MotionEvent.INVALID_POINTER_ID
        state = PagingState.NONE
        listener?.setScrollAxis(state)
    }

    /**
     * The initial x-axis position of the gesture.
     */
    var initialX = 0f

    /**
     * The initial y-axis position of the gesture.
     */
    var initialY = 0f

    /**
     * The last x-axis position of the gesture.
     */
    var lastX = 0f

    val pagingTouchSlop: Int

    init {
        val configuration = ViewConfiguration.get(context)
        // Scaled for screen density. Movement shorter than this many pixels does not count as
        // paging.
        pagingTouchSlop = configuration.scaledPagingTouchSlop
    }

    /**
     * Picks the axis of a touch once it moved past the paging slop (the larger travel wins) and
     * hands it to the listener; lifting or cancelling resets it.
     */
    fun processTouch(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                reset()
                activePointerId = event.getPointerId(0)
                initialX = event.x
                initialY = event.y
                lastX = event.x
            }
            MotionEvent.ACTION_MOVE -> {
                val index = event.findPointerIndex(activePointerId)
                if (index < 0) return
                val dx = Math.abs(event.getX(index) - initialX)
                val dy = Math.abs(event.getY(index) - initialY)
                if (state == PagingState.NONE && Math.max(dx, dy) > pagingTouchSlop) {
                    state = if (dx >= dy) PagingState.HORIZONTAL else PagingState.VERTICAL
                    listener?.setScrollAxis(state)
                }
                lastX = event.getX(index)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> reset()
        }
    }
}
