/*
 * Colors a TextView by tinting its background with a multiplying filter and setting its text color
 * from the stored initial color combined with the new one. Restore clears the filter and puts the
 * initial text color back.
 */
package mobi.cylerix.photoweather.tools.color

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.TextView

import mobi.cylerix.commonjava.graphics.Color

class ColorableTextView(id: Int, root: View) : AbstractColorable<TextView>(id) {

    private var initialTextColor = Int.MIN_VALUE

    init {
        val view = findView(root)
        // Read once, at construction, from the view under the root given then; -1 is stored when
        // that view isn't found.
        initialTextColor = if (view != null) view.currentTextColor else -1
    }

    override fun color(color: Int, root: View) {
        if (findView(root)?.background != null) {
            // Same mutated-copy swap as the other colorables, so the filter stays on this view's
            // background only.
            findView(root)?.background = findView(root)
                    ?.background
                    ?.constantState
                    ?.newDrawable()
                    ?.mutate()

            findView(root)
                    ?.background
                    ?.setColorFilter(
                            PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
                    )
        }
        // Starts from initialTextColor rather than the current text color, so the result depends
        // only on the stored color and the argument.
        val newColor = Color.multiply(initialTextColor, color)
        findView(root)?.setTextColor(newColor)
    }

    override fun restoreInitialValues(root: View) {
        findView(root)?.background?.setColorFilter(null)
        findView(root)?.setTextColor(initialTextColor)
    }
}
