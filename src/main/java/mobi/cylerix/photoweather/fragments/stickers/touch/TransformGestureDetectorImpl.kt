/*
 * Implements the detector contract by having each gesture callback mutate the shared transform in
 * place: moves add to position, rotations change z, and scaling multiplies both axes. After every
 * touch event the listener receives that same transform object.
 */
package mobi.cylerix.photoweather.fragments.stickers.touch

import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector

import com.almeros.android.multitouch.MoveGestureDetector
import com.almeros.android.multitouch.RotateGestureDetector

open class TransformGestureDetectorImpl(context: Context,
                                        private val transformGestureListener: TransformGestureDetector.OnTransformGestureListener) : TransformGestureDetector {
    /**
     * The callbacks read this property on every gesture, so assigning a new Transform redirects
     * later updates to it.
     */
    override var transform = Transform()

    override val moveGestureDetector = MoveGestureDetector(context, object : MoveGestureDetector.SimpleOnMoveGestureListener() {
        override fun onMove(detector: MoveGestureDetector): Boolean {
            transform.apply { position.x += detector.focusDelta.x; position.y += detector.focusDelta.y }
            return true
        }
    })
    override val rotateGestureDetector = RotateGestureDetector(context, object : RotateGestureDetector.SimpleOnRotateGestureListener() {
        override fun onRotate(detector: RotateGestureDetector): Boolean {
            // Subtracts the delta, so a reported 10 degrees turns z from 0 to -10.
            transform.apply { rotation.z -= detector.rotationDegreesDelta }
            return true
        }
    })
    override val scaleGestureDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Both axes use the same factor, so scale stays uniform; from 1, factors of 1.2 then
            // 1.2 give 1.44.
            transform.apply { scale.x *= detector.scaleFactor; scale.y *= detector.scaleFactor }
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The non-short-circuit and means the listener is called on every event even when the
        // detectors return false; the result is true only when both sides are true.
        return super.onTouchEvent(event) and transformGestureListener.onTransform(transform)
    }
}
