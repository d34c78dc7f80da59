/*
 * Passes transform gestures to the target picked by kind. While a transform runs, onTransform adds
 * the focus point's movement to the translation of a ReportDialogBinding's state or of a
 * DragTouchListener, and for the listener it can also tilt around x and y. For kind 0,
 * onTransformBegin fades the closeEditor view in when a view is selected, and onTransformEnd fades
 * it out. Other kinds do nothing at begin and end.
 */
package gesture

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import android.view.View
import detector.ReportDialogBinding
import detectors.TransformGestureDetector
import mobi.cylerix.commonjava.math.Vector2
import mobi.cylerix.photoweather.R
import gesture2.DragTouchListener

/** [kind] 0 drives a [ReportDialogBinding]'s model, any other value a [DragTouchListener]. */
class TransformGestureListener(
    private val target: Any,
    private val kind: Int,
) : TransformGestureDetector.SimpleListener() {

    override fun onTransform(detector: TransformGestureDetector) {
        when (kind) {
            0 -> {
                val translation: Vector2 = (target as ReportDialogBinding).state
                    .translation
                val delta: PointF = detector.focusDelta
                translation.x += delta.x
                translation.y += delta.y
            }

            else -> {
                val delta: PointF = detector.focusDelta
                val dragTouchListener = target as DragTouchListener
                val activity: Context = dragTouchListener.activity

                // Each axis moves only while its flag on the listener is set.
                if (dragTouchListener.moveXEnabled) dragTouchListener.translation.x += delta.x
                if (dragTouchListener.moveYEnabled) dragTouchListener.translation.y += delta.y

                if (dragTouchListener.rotateXEnabled) {
                    // A vertical drag the full height of the screen changes rotation.x by 256. For
                    // example, 100 px on a screen 2560 px tall subtracts 100 / 10 = 10.
                    dragTouchListener.rotation.x -= delta.y / (activity.resources.displayMetrics.heightPixels / 256f)
                }
                if (dragTouchListener.rotateYEnabled) {
                    // In the same way, a horizontal drag the full screen width adds 256 to
                    // rotation.y, using the opposite sign from the x tilt.
                    dragTouchListener.rotation.y += delta.x / (activity.resources.displayMetrics.widthPixels / 256f)
                }
            }
        }
    }

    override fun onTransformBegin() {
        when (kind) {
            0 -> {
                println("StickerManager.onTransformBegin")
                val frag = (target as ReportDialogBinding).gestureListener
                // The fade-in needs a selected view, but the fade-out at end runs without that
                // check.
                if (frag.selectedView != null) {
                    frag.container?.apply {
                        val overlay: View = findViewById(R.id.closeEditor)
                        val shortAnimTime =
                            overlay.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
                        val fadeIn: ObjectAnimator =
                            ObjectAnimator.ofFloat(overlay, "alpha", 0.0f, 1.0f)
                        fadeIn.setDuration(shortAnimTime)
                        fadeIn.start()
                    }
                }
            }

            else -> {}
        }
    }

    override fun onTransformEnd() {
        when (kind) {
            0 -> {
                println("StickerManager.onTransformEnd")
                (target as ReportDialogBinding).gestureListener.container?.apply {
                    val overlay: View = findViewById(R.id.closeEditor)
                    val shortAnimTime =
                        overlay.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
                    val fadeOut: ObjectAnimator = ObjectAnimator
                        .ofFloat(overlay, "alpha", overlay.alpha, 0.0f)
                    fadeOut.setDuration(shortAnimTime)
                    fadeOut.start()
                }
            }

            else -> {}
        }
    }
}
