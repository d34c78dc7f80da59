/*
 * Decides whether a touch gesture runs mainly horizontally or vertically, and notifies a listener
 * once that is decided. ACTION_DOWN records a start point and an active pointer. Each ACTION_MOVE
 * then compares that pointer's distance from the last reference point against the paging touch
 * slop, until one axis wins. Once an axis is locked, moves are ignored until an up, a cancel or
 * resetTouch sets it back to NONE and tells the callback. Extra pointers going down or up move
 * tracking to another finger.
 */
package mobi.cylerix.photoweather.tools.snapseed

import android.content.Context
import android.util.Log
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Detects whether a touch gesture scrolls horizontally or vertically.
 */
class ScrollAxisDetector(context: Context) {
    enum class ScrollAxis(val value: Int) {
        NONE(0),
        HORIZONTAL(1),
        VERTICAL(2)
    }

    /**
     * Called with the locked axis when a drag starts, and with NONE each time endDrag runs.
     */
    interface Callback {
        fun onScrollAxisChanged(scrollAxis: ScrollAxis)
    }

    private val TAG = ScrollAxisDetector::class.java.simpleName
    private val DEBUG = true

    /**
     * While NONE, every move is tested against the slop; once set, ACTION_MOVE does nothing more.
     */
    private var scrollAxis = ScrollAxis.NONE
    /**
     * The initial point gives the drag's sign, and the last point is the reference for the slop
     * distance.
     */
    private var initialMotionX = 0f
    private var initialMotionY = 0f
    private var lastMotionX = 0f
    private var lastMotionY = 0f
    private var activePointerId = MotionEvent.INVALID_POINTER_ID
    /**
     * The paging slop in pixels, scaled for screen density by ViewConfiguration.
     */
    private var touchSlop: Int = 0
    var callback: Callback? = null

    init {
        val viewConfig = ViewConfiguration.get(context)
        touchSlop = viewConfig.scaledPagingTouchSlop
    }

    /**
     * Notifies even when the axis was already NONE, so a reset from a lost pointer still reports
     * NONE.
     */
    private fun endDrag() {
        scrollAxis = ScrollAxis.NONE
        callback?.let {
            it.onScrollAxisChanged(scrollAxis)
        }
    }

    /**
     * If the lifted finger was the active one, the other of the first two indices takes over. The
     * caller then reads both coordinates from the new active pointer.
     */
    private fun onSecondaryPointerUp(ev: MotionEvent) {
        val pointerIndex = ev.actionIndex
        val pointerId = ev.getPointerId(pointerIndex)
        if (pointerId == activePointerId) {
            // The active pointer went up, so continue tracking the other one.
            val newPointerIndex = if (pointerIndex == 0) 1 else 0

            lastMotionX = ev.getX(newPointerIndex)

            activePointerId = ev.getPointerId(newPointerIndex)
        }
    }

    private fun onTouchEventInternal(ev: MotionEvent) {
        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                initialMotionX = ev.x
                lastMotionX = initialMotionX
                initialMotionY = ev.y
                lastMotionY = initialMotionY
                activePointerId = ev.getPointerId(0)
            }

            MotionEvent.ACTION_MOVE -> {
                if (scrollAxis == ScrollAxis.NONE) {
                    // The index is -1 when the active id is not in this event, for example after
                    // resetTouch set it to INVALID_POINTER_ID.
                    val pointerIndex = ev.findPointerIndex(activePointerId)
                    if (pointerIndex == -1) {
                        resetTouch()
                        return
                    }

                    val x = ev.getX(pointerIndex)
                    val xDiff = abs(x - lastMotionX)
                    val y = ev.getY(pointerIndex)
                    val yDiff = abs(y - lastMotionY)

                    if (DEBUG) Log.v(TAG, "Moved x to $x,$y diff=$xDiff,$yDiff")

                    // Strict comparisons mean equal diffs lock neither axis, and the gesture stays
                    // NONE.
                    if (xDiff > touchSlop && xDiff > yDiff) {
                        if (DEBUG) Log.v(TAG, "Starting drag horizontally!")
                        scrollAxis = ScrollAxis.HORIZONTAL
                        callback?.let { it.onScrollAxisChanged(scrollAxis) }
                        // The reference is clamped to the start point plus or minus the slop, in
                        // the direction of travel. With a slop of 16, a start at x=100 and a move
                        // to x=120 gives 116.
                        lastMotionX = if (x - initialMotionX > 0) (initialMotionX + touchSlop) else (initialMotionX - touchSlop)
                        lastMotionY = y
                    } else if (yDiff > touchSlop && yDiff > xDiff) {
                        if (DEBUG) Log.v(TAG, "Starting drag vertically!")
                        scrollAxis = ScrollAxis.VERTICAL
                        callback?.let { it.onScrollAxisChanged(scrollAxis) }
                        lastMotionX = if (x - initialMotionX > 0) (initialMotionX + touchSlop) else (initialMotionX - touchSlop)
                        lastMotionY = y
                    }
                }
            }

            // The reset and callback happen only if an axis was locked, so a tap produces no NONE
            // notification.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (scrollAxis != ScrollAxis.NONE) {
                    resetTouch()
                }
            }

            // The new finger becomes the active one, and its position becomes the reference so its
            // jump doesn't count as movement.
            MotionEvent.ACTION_POINTER_DOWN -> {
                val indexDown = ev.actionIndex
                lastMotionX = ev.getX(indexDown)
                lastMotionY = ev.getY(indexDown)
                activePointerId = ev.getPointerId(indexDown)
            }

            MotionEvent.ACTION_POINTER_UP -> {
                onSecondaryPointerUp(ev)
                // This runs after any switch, so it reads whichever pointer is active now.
                lastMotionX = ev.getX(ev.findPointerIndex(activePointerId))
                lastMotionY = ev.getY(ev.findPointerIndex(activePointerId))
            }
        }
    }

    /**
     * Always returns false, so the event is observed but never consumed.
     */
    fun onTouchEvent(ev: MotionEvent) : Boolean {
        onTouchEventInternal(ev)
        return false
    }

    fun resetTouch() {
        activePointerId = MotionEvent.INVALID_POINTER_ID
        endDrag()
    }
}
