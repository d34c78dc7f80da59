package app.settings2

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView

/** A tap on a suggestion field that already has focus opens its list again; the touch goes on as usual. */
class TouchListener(val dialog: EditWeatherDialog, val kind: Int) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (view.isFocused) (view as AutoCompleteTextView).showDropDown()
        return false
    }
}
