/*
 * Forwards each pinch scale factor to the target picked by kind, casting target to match.
 */
package gesture

import android.view.ScaleGestureDetector
import detector.ReportDialogBinding
import gesture2.DragTouchListener
import scaling.ScaleTarget

/** [kind] 0 scales a [ReportDialogBinding]'s model, 1 a [DragTouchListener], anything else a [ScaleTarget]. */
class ScaleListener(
    private val target: Any,
    private val kind: Int,
) : ScaleGestureDetector.SimpleOnScaleGestureListener() {

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        when (kind) {
            0 -> {
                val state = (target as ReportDialogBinding).state
                // Both axes are multiplied, so events compound: factor 1.1 twice turns scale 1.0
                // into 1.21.
                state.scale.x *= detector.scaleFactor
                state.scale.y *= detector.scaleFactor
                // Returning true makes ScaleGestureDetector treat the event as handled, so the
                // next factor is measured from this point.
                return true
            }
            1 -> {
                val factor = detector.scaleFactor
                val dragTouchListener = target as DragTouchListener
                if (dragTouchListener.scaleXEnabled) dragTouchListener.scale.x *= factor
                if (dragTouchListener.scaleYEnabled) dragTouchListener.scale.y *= factor

                return true
            }

            else -> {
                val scaleTarget = target as ScaleTarget
                scaleTarget.scaling = true
                // Turns the factor into a signed delta around zero: 1.05 gives 0.1, 0.95 gives
                // -0.1, and 1.0 gives 0.
                scaleTarget.scaleDelta = (detector.scaleFactor - 1.0f) * 2.0f
                return true
            }
        }

    }
}
