package detector

import android.view.ScaleGestureDetector
import app.hilt.fragment.WidgetController
import detectors.DragGestureDetector
import detectors.TransformGestureDetector
import mobi.cylerix.commonjava.math.Vector2
import transform.TransformState

/**
 * The sticker gestures of a [WidgetController]: its move, rotate and scale detectors, the pointers
 * of the current event (entries) and the transform they change (state).
 */
class ReportDialogBinding {
    lateinit var gestureListener: WidgetController
    lateinit var state: TransformState
    lateinit var entries: ArrayList<Vector2>
    lateinit var moveDetector: TransformGestureDetector
    lateinit var rotateDetector: DragGestureDetector
    lateinit var scaleDetector: ScaleGestureDetector
}
