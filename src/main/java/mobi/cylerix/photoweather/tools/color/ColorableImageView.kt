/*
 * Tints an ImageView's drawable by multiplying it with a color, and clears that filter again on
 * restore.
 */
package mobi.cylerix.photoweather.tools.color

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.ImageView

import mobi.cylerix.photoweather.R

class ColorableImageView(id: Int) : AbstractColorable<ImageView>(id) {

    private fun containsTag(view: View, tagId: Int): Boolean {
        return view.getTag(tagId) != null
    }

    override fun color(color: Int, root: View) {
        val view = findView(root)
        // Views tagged with R.id.colorable_drawable are never tinted here, though
        // restoreInitialValues still clears their filter.
        if (view != null && !containsTag(view, R.id.colorable_drawable)) {
            if (view.drawable != null) {
                // Replacing the drawable with a mutated copy of its constant state keeps the
                // filter off other views that share the same drawable.
                view.setImageDrawable(
                        view.drawable
                                ?.constantState
                                ?.newDrawable()
                                ?.mutate()
                )
                view.drawable?.setColorFilter(
                        PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
                )
            }
        }
    }

    override fun restoreInitialValues(root: View) {
        val view = findView(root)
        if (view != null) {
            view.drawable?.setColorFilter(null)
        }
    }
}
