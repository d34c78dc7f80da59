package gesture

import app.callbacks.Teardown
import detector.RotateDetector
import dialog.ReportDialogBinding
import gesture2.DragTouchListener

class DragListener(
    private val target: Any,
    private val kind: Int,
) : Teardown() {
    override fun onRotate(detector: RotateDetector) {
        when (kind) {
            0 -> {
                val modelWidget = ((target as ReportDialogBinding).model as TransformModel).rotation
                // The model's z rotation moves opposite to the detector's rotation delta.
                modelWidget.z -= detector.rotationDelta()
            }

            else -> {
                val dragTouchListener = target as DragTouchListener
                // Here z changes only while dragX is set.
                if (dragTouchListener.dragX) dragTouchListener.rotation.z -= detector.rotationDelta()
            }
        }
    }
}
