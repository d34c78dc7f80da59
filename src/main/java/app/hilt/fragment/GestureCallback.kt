package app.hilt.fragment

import android.view.MotionEvent
import gesture2.GestureListener2

/** A tap beside every sticker lets go of the selected one. */
class GestureCallback(private val controller: WidgetController) : GestureListener2() {
    override fun onTouchUp(e: MotionEvent) {
        if (controller.findViewsAt(e.rawX, e.rawY).isEmpty()) controller.selectedView = null
    }
}
