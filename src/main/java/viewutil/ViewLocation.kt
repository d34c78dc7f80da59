package viewutil

import android.graphics.Rect
import android.view.View

/** Whether the screen point (x, y) lies on the view as it is shown. */
fun onLocationInView(view: View, x: Int, y: Int): Boolean {
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height).contains(x, y)
}
