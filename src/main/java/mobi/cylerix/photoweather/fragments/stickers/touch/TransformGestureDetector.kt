/*
 * Contract that bundles move, rotate and scale detectors around one shared Transform, with a
 * default onTouchEvent and a listener that receives the transform.
 */
package mobi.cylerix.photoweather.fragments.stickers.touch

import android.view.MotionEvent
import android.view.ScaleGestureDetector

import com.almeros.android.multitouch.MoveGestureDetector
import com.almeros.android.multitouch.RotateGestureDetector

interface TransformGestureDetector {
    var transform: Transform
    val moveGestureDetector: MoveGestureDetector
    val rotateGestureDetector: RotateGestureDetector
    val scaleGestureDetector: ScaleGestureDetector

    fun onTouchEvent(event: MotionEvent): Boolean {
        // The && chain short-circuits: if the move detector returns false, the rotate and scale
        // detectors never see the event, and the result is true only when all three return true.
        return moveGestureDetector.onTouchEvent(event) && rotateGestureDetector.onTouchEvent(event) && scaleGestureDetector.onTouchEvent(event)
    }

    interface OnTransformGestureListener {
        fun onTransform(transform: Transform): Boolean
    }
}
