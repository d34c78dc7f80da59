package app.layout.params

import android.graphics.RectF
import android.view.View

/** What AutoResizeTextView's size search measures: the view and the bounds of its laid-out text. */
class AutoResizeHelper(val view: View) {
    val textRect = RectF()
}
