package app.touch

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/** Hands a view's touches to a gesture detector (kind 4: a post image's taps and double taps). */
class TouchWrapper(private val detector: GestureDetector, private val kind: Int) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean = detector.onTouchEvent(event)
}
