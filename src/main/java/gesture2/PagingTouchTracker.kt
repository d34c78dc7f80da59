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

}
