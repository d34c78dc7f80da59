/*
 * Applies a rotation gesture's delta to the z rotation of the target picked by kind. A target
 * whose type does not match kind fails with ClassCastException.
 */
package gesture

import detector.ReportDialogBinding
import detectors.DragGestureDetector
import gesture2.DragTouchListener

class DragListener(
    private val target: Any,
    private val kind: Int,
) : DragGestureDetector.SimpleListener() {
    override fun onRotate(detector: DragGestureDetector) {
        when (kind) {
            0 -> {
                val rotation = (target as ReportDialogBinding).state.rotation
                // Subtracted, so z moves opposite to the sign of rotationDelta and adds up over
                // successive events.
                rotation.z -= detector.rotationDelta()
            }

            else -> {
                val dragTouchListener = target as DragTouchListener
                // Here z changes only while rotateZEnabled is set.
                if (dragTouchListener.rotateZEnabled) dragTouchListener.rotation.z -= detector.rotationDelta()
            }
        }
    }
}
